/*
 * Runnable that applies one of two UI updates chosen by a type code. 0 plays an error chime and
 * shows an "Unable to join" alert over a ReceivedInvitationFrag, and any other value puts a
 * ViewUpdateDialogFrag into its failed-download state. The target is cast only when run, so a type
 * paired with the wrong fragment class throws ClassCastException.
 */
package app.invite.tasks

import org.jetbrains.anko.runOnUiThread
import app.sound.SoundHolder
import android.media.MediaPlayer
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import applications.ease.com.easereceiverapp.velrivo.ViewUpdateDialogFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.errorui.DismissDialogListener
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import com.cyrilin.receiver.R

class FragmentUiTask(private val target: Fragment, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val frag = target as ReceivedInvitationFrag
                try {
                    // MediaPlayer.create returns null when the sound cannot be prepared, hence the
                    // safe call below; any exception here is swallowed so the alert still appears.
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
            else -> {
                val frag = target as ViewUpdateDialogFrag
                // Hides the download control, shows the failure label and resets the progress bar
                // to 0.
                frag.downloadMedia.visibility = View.GONE
                frag.unableToDownload.visibility = View.VISIBLE
                frag.mediaDownloadedTextViewUpdateFra.text = frag.getString(R.string.downloading_media_view_update_frag)
                frag.animateProgressBar(frag.progressBarViewUpdateFrag, 0)
            }
        }
    }
}
