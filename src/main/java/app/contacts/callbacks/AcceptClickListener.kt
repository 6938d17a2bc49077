package app.contacts.callbacks

import android.view.View

class AcceptClickListener (
    val holder: ContactInviteAdapter.ContactViewHolder,
    val contactInviteAdapter: ContactInviteAdapter) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(holder) {
            with(contactInviteAdapter) {
                // Updates the radio state before notifying the listener that video is chosen.
                updateRadio(isSelected = true)
                holder.number?.let { listener.onContactSelected(it, true) }
            }
        }
    }
}
