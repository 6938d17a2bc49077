/*
 * Plays an error chime, then shows an alert that back presses cannot dismiss. With a retry
 * callback, the alert uses the caller's title and message and offers retry and skip buttons.
 * Without one, it shows the generic error title and message from resources with a single OK
 * button. Sound failures are caught, so the dialog still appears.
 */
package app.errorui

import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.sound.SoundHolder
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import org.jetbrains.anko.runOnUiThread

class GenericErrorDialogRunnable(
    val onRetryCallback: (() -> Unit)?,
    val activity: FragmentActivity,
    val alertMessage: String,
    val skipButtonText: String,
    val retryButtonText: String,
    val alertTitle: String,
    val fragment: Fragment,
    val noConnectivityOkText: String
) : Runnable {

    override fun run() {
        try {
            // MediaPlayer.create returns null when it cannot prepare the clip, which leaves
            // SoundHolder.player null.
            SoundHolder.player = MediaPlayer.create(
                MyApplication.instance.applicationContext,
                R.raw.softbellerror
            )?.apply {
                setOnCompletionListener(PlaybackCompletionListener())
            }
            // Playback starts on the UI thread through the shared SoundHolder.player set above.
            MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
        } catch (e: Exception) { }

        if (onRetryCallback != null) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(retryButtonText, DialogClickDelegate(DismissCallbackLambda(onRetryCallback)))
                .setNegativeButton(skipButtonText, DialogClickDelegate(DismissLambda))
            val dialog = builder.create()
            dialog.setTitle(alertTitle)
            dialog.show()
        } else {
            // On this path the message and title come from the fragment's resources, and
            // alertMessage and alertTitle are not used.
            val genericErrorMessage = fragment.resources.getString(R.string.generic_error_msg)
            val genericErrorTitle = fragment.resources.getString(R.string.generic_error_title)

            val builder = AlertDialog.Builder(activity)
            builder.setMessage(genericErrorMessage)
                .setCancelable(false)
                .setPositiveButton(noConnectivityOkText, DismissDialogListener())
            val dialog = builder.create()
            dialog.setTitle(genericErrorTitle)
            dialog.show()
        }
    }
}
