package app.invite.tasks

import applications.ease.com.easereceiverapp.registeruser.ConfirmationRegistrationFrag
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

/**
 * operation picks the expected type of frag: 0 means ConfirmationRegistrationFrag, 1 means
 * UpdatesScreenFrag. A mismatch throws ClassCastException.
 */
class DeferredAction(private val frag:Any,private val operation:Int):Runnable {
    override fun run() {
        when (operation) {
            0 -> (frag as ConfirmationRegistrationFrag).apply {
                // Unlike operation 1, this throws if the hud is null.
                progressHud!!.dismiss()
            }
            1 -> (frag as UpdatesScreenFrag).apply {
                progressHud?.show()
            }
        }
    }
}
