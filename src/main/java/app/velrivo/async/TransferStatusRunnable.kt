/*
 * Handles a successful sender response: it refreshes the QR screen and reads the transferred flag
 * from the LicenseInfo body. When the flag is set, it navigates to the updates screen. Otherwise
 * it plays an error sound and shows a non-cancelable message with an OK button. The sound and
 * dialog code runs inside the activity's runOnUiThread, so nothing appears if the fragment has no
 * activity.
 */
package app.velrivo.async

import android.app.Activity
import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import app.sound.SoundHolder
import applications.ease.com.easereceiverapp.velrivo.ShowQRcodeForERFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.errorui.DismissDialogListener
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import com.cyrilin.receiver.R
import app.lannenex.tasks.LicenseInfo
import org.jetbrains.anko.runOnUiThread
import retrofit2.Response

class TransferStatusRunnable(
    private val fragment: ShowQRcodeForERFrag,
    private val response: Response<*>?
) : Runnable {
    override fun run() {
        fragment.refreshOnUiThread()
        // A null response, a null body or a null flag all count as not transferred; a body of
        // another type throws ClassCastException.
        val transferred = (response?.body() as LicenseInfo?)?.transferred ?: false

        if (transferred) {
            fragment.navigateToUpdates(true)
            return
        }

        val message = fragment.resources
            .getString(R.string.patient_not_transferred_yet_msg)
        val okButton = fragment.resources
            .getString(R.string.patient_not_admitted_yet_ok_btn)

        fragment.activity?.runOnUiThread {
            // Sound failures are caught and ignored, so the dialog below is still shown.
            try {
                val player = MediaPlayer.create(
                    MyApplication.instance.applicationContext,
                    R.raw.softbellerror
                )
                SoundHolder.player = player
                player?.setOnCompletionListener(
                    PlaybackCompletionListener()
                )
                MyApplication.instance.applicationContext.runOnUiThread(
                    PlaySoundOnUiThread
                )
            } catch (e: Exception) {
            }

            val builder = AlertDialog.Builder(fragment.activity as Activity)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(okButton, DismissDialogListener())
            val alert = builder.create()
            alert.setTitle(null)
            alert.show()
        }
    }
}
