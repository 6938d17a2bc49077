/*
 * Scrolls the added-contacts list to its last entry on click.
 */
package app.contacts

import android.view.View
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment

class ScrollToLastContactClickListener(val fragment: AddContactFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Three contacts give position 2; an empty list gives 0 rather than -1.
        val smoothScrollerPosition = if (fragment.addedContacts.size > 0) fragment.addedContacts.size - 1 else 0
        fragment.addedContactsRecyclerView?.smoothScrollToPosition(smoothScrollerPosition)
    }
}
