/*
 * Runnable that plays the error chime, then shows an "Error" alert over a ReceivedInvitationFrag,
 * using the server's error text when one is present. The dialog is built from the fragment's
 * activity, so it must run on the UI thread while the fragment is attached.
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

class JoinErrorDialogTask(private val frag: ReceivedInvitationFrag, private val response: ErrorObject?) : Runnable {
    override fun run() {
        try {
            // A failed sound setup is swallowed so the alert is still shown.
            val mp = MediaPlayer.create(MyApplication.instance.applicationContext, R.raw.softbellerror)
            SoundHolder.player = mp
            mp?.setOnCompletionListener(PlaybackCompletionListener())
            MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
        } catch (e: Exception) {
        }
        var errorMessage = "Unable to join. Please try again."
        if (response != null) {
            // Only null falls back to the generic text, so an empty error string is shown as an
            // empty message.
            errorMessage = response.error ?: errorMessage
        } // Create and show the error message.
        val builder1 = AlertDialog.Builder(frag.activity!!)
        builder1.setMessage(errorMessage)
        builder1.setCancelable(true)
        builder1.setPositiveButton(
                "OK",
                DismissDialogListener())

        val alert11 = builder1.create()
        alert11.setTitle("Error")
        alert11.show()
    }
}
