/*
 * Runnable that plays the error chime and shows a fixed "Unable to join" alert over a
 * ReceivedInvitationFrag; the join flow posts it when the request fails with an unexpected
 * exception. The dialog is built from the fragment's activity, so it must run on the UI thread
 * while the fragment is attached.
 */
package app.invite.tasks

import org.jetbrains.anko.runOnUiThread
import app.sound.SoundHolder
import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.errorui.DismissDialogListener
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import com.cyrilin.receiver.R

class JoinFailureTask(private val frag: ReceivedInvitationFrag) : Runnable {
    override fun run() {
        try {
            // Any failure creating or starting the sound is swallowed so the alert is still shown.
            val mp = MediaPlayer.create(MyApplication.instance.applicationContext, R.raw.softbellerror)
            SoundHolder.player = mp
            mp?.setOnCompletionListener(PlaybackCompletionListener())
            MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
        } catch (e: Exception) {
        }

        // Create and show the error message.
        val builder1 = AlertDialog.Builder(frag.activity!!)
        builder1.setMessage("Unable to join. Please try again.")
        builder1.setCancelable(true)
        builder1.setPositiveButton(
                "OK",
                DismissDialogListener())

        val alert11 = builder1.create()
        alert11.setTitle("Error")
        alert11.show()
    }
}
