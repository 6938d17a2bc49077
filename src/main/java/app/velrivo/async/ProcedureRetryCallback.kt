package app.velrivo.async

import app.invite.tasks.FragmentUiTask
import applications.ease.com.easereceiverapp.velrivo.ViewUpdateDialogFrag

class ProcedureRetryCallback(
    val retryCount: Int,
    val frag: ViewUpdateDialogFrag,
    val procedureId: String,
    val procedureType: String
) : (Boolean) -> Unit {
    /**
     * A false result does nothing at all.
     */
    override fun invoke(result: Boolean) {
        if (result) {
            val _this = frag
            val retry = retryCount
            // Retries while the count allows, otherwise posts the follow-up task on the UI thread.
            if (retry <= 1) {
                _this.startDownload(retry + 1, procedureId, procedureType)
            } else {
                _this.activity?.runOnUiThread(FragmentUiTask(_this, 1))
            }
        }
    }
}
