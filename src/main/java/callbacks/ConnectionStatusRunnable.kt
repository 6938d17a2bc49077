/*
 * Runs on the UI thread: it plays the error sound unless muted, then shows a dialog that cannot be
 * cancelled. Its Retry calls the retry lambda and its Cancel only closes it.
 */
package callbacks

import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import app.errorui.DismissDialogListener
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditions
import com.cyrilin.receiver.R

/** The no-connection dialog of the terms screen; Retry runs the load again. muted skips the error sound. */
class ConnectionStatusRunnable(
    private val fragment: TermsAndConditions,
    private val muted: Boolean,
    private val retry: () -> Unit
) : Runnable {
    override fun run() {
        // A detached fragment has no activity, so nothing is shown.
        val activity = fragment.activity ?: return
        // create returns null when the sound cannot be prepared, and the safe call then skips
        // playback.
        if (!muted) MediaPlayer.create(activity, R.raw.softbellerror)?.start()
        AlertDialog.Builder(activity)
            .setTitle(R.string.no_connectivity_detected_title)
            .setMessage(R.string.no_connectivity_detected_msg)
            .setCancelable(false)
            .setPositiveButton(R.string.retry_string_terms_fragment) { _, _ -> retry() }
            .setNegativeButton(R.string.cancel, DismissDialogListener())
            .show()
    }
}
