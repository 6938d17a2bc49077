/*
 * Runs one action per kind on the target: for 0 it scrolls the added-contacts list to the top, for
 * 1 it hides the keyboard, and for any other value it dismisses an AlertDialog. A target of the
 * wrong type makes the cast throw.
 */
package app.contacts

import android.app.AlertDialog
import android.view.View
import app.errorui.hideKeyboard
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag

class MultiActionClickListener(val target: View.OnCreateContextMenuListener, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as AddContactFragment).addedContactsRecyclerView?.smoothScrollToPosition(0)
            1 -> (target as ReceivedInvitationFrag).hideKeyboard()
            else -> (target as AlertDialog).dismiss()
        }
    }
}
