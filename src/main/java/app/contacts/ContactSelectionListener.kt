package app.contacts

import android.view.View

/** A tap on a contact row of InviteContactsAdapter. */
class ContactSelectionListener(
    val holder: InviteContactsAdapter.ContactViewHolder,
    val adapter: InviteContactsAdapter
) : View.OnClickListener {
    override fun onClick(view: View) {
        // holder.contact is read at tap time, so a rebound holder reports its new contact.
        adapter.listener.onContactClick(holder.contact)
    }
}
