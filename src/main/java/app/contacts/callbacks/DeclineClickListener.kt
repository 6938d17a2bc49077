/*
 * Click handler for a contact row's decline control: marks the adapter's radio unselected, then
 * reports the holder's number to the adapter's listener with false.
 */
package app.contacts.callbacks

import android.view.View

class DeclineClickListener (
    val holder: ContactInviteAdapter.ContactViewHolder,
    val contactInviteAdapter: ContactInviteAdapter) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(holder) {
            with(contactInviteAdapter) {
                // Same order as accept, with video declined.
                updateRadio(isSelected = false)
                // When the holder has no number, only the radio changes.
                holder.number?.let { listener.onContactSelected(it, false) }
            }
        }
    }
}
