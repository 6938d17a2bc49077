package app.lannenex.tasks

import android.view.View
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag

/** kind 0: hides Continue while a new status check runs; a failed check shows it again. */
class HideContinueButtonRunnable(private val receiverFrag: LanneNexFrag, private val kind: Int) : Runnable {
    /**
     * Only hides; showing Continue again is left to the failure path.
     */
    override fun run() {
        receiverFrag.continueBtnQRFrag.visibility = View.GONE
    }
}
