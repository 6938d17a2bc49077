/*
 * Builds a welcome alert that cannot be cancelled, whose single button hands control back to
 * whichever host reference the showing screen set.
 */
package app.welcome

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import com.cyrilin.receiver.R

/**
 * "Welcome" (tag WelcomeToEASEID) once the user is in; its button opens the updates screen through
 * whichever screen showed it.
 */
class WelcomeDialogFragment : DialogFragment() {

    /**
     * The showing screen sets these fields, and the safe calls skip any left null; if more than
     * one is set, each of their follow-ups runs in this order.
     */
    var hostFragment: AddContactFragment? = null
    var receivedInvitationFragment: ReceivedInvitationFrag? = null
    var lanneNexFrag: LanneNexFrag? = null
    var listener: app.velrivo.async.CountdownListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without this, Back or a touch outside would close the dialog and leave the user with no
        // way on.
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.welcome_title)
            .setMessage(R.string.welcome_message)
            .setPositiveButton(R.string.continue_btn_qr_receiver) { _, _ ->
                hostFragment?.openUpdateScreen()
                receivedInvitationFragment?.openUpdatesScreen()
                lanneNexFrag?.onCountdownFinished()
                listener?.onCountdownFinished()
            }
            .create()
    }
}
