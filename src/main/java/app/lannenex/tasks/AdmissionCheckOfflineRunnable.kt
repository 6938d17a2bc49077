/*
 * Must run on the UI thread because it changes views. It stops the progress and the status timer,
 * shows Continue again, then shows an offline alert with a single dismiss button.
 */
package app.lannenex.tasks

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.errorui.DismissDialogListener
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import com.cyrilin.receiver.R

/** kind 0: offline while checking the admission; hides the progress, stops polling and offers Continue again. */
class AdmissionCheckOfflineRunnable(private val receiverFrag: LanneNexFrag, private val kind: Int) : Runnable {
    override fun run() {
        receiverFrag.progressHud?.dismiss()
        // Cancelling stops further admission polls until UpdateStatusRunnable schedules a new
        // StatusTimerTask.
        receiverFrag.timerTask?.cancel()
        receiverFrag.continueBtnQRFrag.visibility = View.VISIBLE
        // The views are reset first; only the alert is skipped once the fragment has no activity.
        val activity = receiverFrag.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.no_connectivity_detected_title)
            .setMessage(R.string.no_connectivity_detected_msg)
            .setPositiveButton(R.string.no_connectivity_detected_ok, DismissDialogListener())
            .show()
    }
}
