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
        val f = fragment
        f.refreshOnUiThread()
        // A missing response, missing body or null flag all count as false, so the not-transferred
        // message is shown.
        val i = (response?.body() as LicenseInfo?)?.transferred ?: false

        if (i) {
            // Transferred patients go straight to updates; no sound or dialog follows.
            f.navigateToUpdates(true)
            return
        }

        // Strings are resolved before posting, while the fragment is known to be attached.
        val d = f.resources
            .getString(R.string.patient_not_transferred_yet_msg)
        val s = f.resources
            .getString(R.string.patient_not_admitted_yet_ok_btn)

        // Sound and dialog are posted to the UI thread as the AlertDialog must be built there.
        f.activity?.runOnUiThread {
            try {
                val mp = MediaPlayer.create(
                    MyApplication.instance.applicationContext,
                    R.raw.softbellerror
                )
                SoundHolder.player = mp
                mp?.setOnCompletionListener(
                    PlaybackCompletionListener()
                )
                MyApplication.instance.applicationContext.runOnUiThread(
                    PlaySoundOnUiThread
                )
            } catch (e: Exception) {
            }

            // Non-cancelable, so the user must press the button to dismiss it.
            val builder = AlertDialog.Builder(f.activity as Activity)
                .setMessage(d).setCancelable(false)
                .setPositiveButton(s, DismissDialogListener())
            val alert = builder.create()
            // Clears any title so only the message is shown.
            alert.setTitle(null)
            alert.show()
        }
    }
}
