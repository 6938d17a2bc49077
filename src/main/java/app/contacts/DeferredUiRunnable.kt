package app.contacts

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Kind 0 expects SMSConfirmationFragment and any other kind expects LanneNexFrag. A mismatch
 * throws ClassCastException.
 */
class DeferredUiRunnable(private val fragment: Fragment, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> { // from SMSConfirmationFragment
                val frag = fragment as applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
                // !! throws if the HUD was cleared before this runnable ran.
                frag.progressHud!!.dismiss()
            }
            else -> { // from LanneNexFrag
                val frag = fragment as applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
                frag.continueBtnQRFrag.visibility = View.VISIBLE
            }
        }
    }
}
