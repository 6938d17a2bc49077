package app.contacts.callbacks

import android.view.View

class AcceptClickListener (
    val holder: ContactInviteAdapter.ContactViewHolder,
    val contactInviteAdapter: ContactInviteAdapter) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(holder) {
            with(contactInviteAdapter) {
                // Updates the radio state before notifying the listener, passing false for
                // declined.
                updateRadio(declined = false)
                listener.onInviteResponse(holder.number, false)
            }
        }
    }
}
