package app.velrivo.async

import app.invite.tasks.FragmentUiTask
import applications.ease.com.easereceiverapp.velrivo.ViewUpdateDialogFrag

class DownloadRetryCallback(
    val failureCount: Int,
    val frag: ViewUpdateDialogFrag,
    val downloadUrl: String,
    val mediaType: String
) : (Boolean) -> Unit {
    /**
     * A false result does nothing at all.
     */
    override fun invoke(result: Boolean) {
        if (result) {
            // Retries while the count allows, otherwise posts the follow-up task on the UI thread.
            if (failureCount <= 1) {
                frag.startDownload(failureCount + 1, downloadUrl, mediaType)
            } else {
                // A detached fragment posts nothing.
                frag.activity?.runOnUiThread(FragmentUiTask(frag, 1))
            }
        }
    }
}
