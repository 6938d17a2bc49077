/*
 * Reports lost connectivity from the invitation screen by hiding the progress indicator, trying to
 * play an error chime and then showing a cancelable alert with a single OK button. The sound step
 * stores its player in the shared SoundHolder.player and runs PlaySoundOnUiThread, so it replaces
 * whatever player that holder held before.
 */
package app.invite.tasks

import org.jetbrains.anko.runOnUiThread
import android.app.Activity
import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import app.sound.SoundHolder
import app.errorui.DismissDialogListener
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R

internal class NoConnectivityRunnable(private val fragment:ReceivedInvitationFrag):Runnable{

     override fun run() {
        fragment.apply {
            hideProgress()
            // Sound failures are swallowed so the alert below always appears.
            try {
                // MediaPlayer.create returns null when the sound cannot be prepared, and the safe
                // call then skips attaching the completion listener.
                val mp =
                    MediaPlayer.create(
                        MyApplication.instance.applicationContext,
                        R.raw.softbellerror
                    )
                SoundHolder.player = mp
                mp?.setOnCompletionListener(
                    PlaybackCompletionListener()
                )
                MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
            } catch (e: Exception) { }
            val title: String = resources.getString(R.string.no_connectivity_detected_title)
            val msg = resources.getString(R.string.no_connectivity_detected_msg)
            val okLabel = resources.getString(R.string.no_connectivity_detected_ok)
            // The fragment must be attached, since a null activity makes this cast throw outside
            // the try block.
            val dialogBuilder =
                AlertDialog.Builder(
                    activity as Activity
                )
            dialogBuilder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(
                    okLabel,
                    DismissDialogListener()
                )
            val alertDialog = dialogBuilder.create()
            alertDialog.setTitle(title)
            alertDialog.show()
        }
    }
}
