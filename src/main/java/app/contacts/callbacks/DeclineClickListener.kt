package app.contacts.callbacks

import android.view.View

class DeclineClickListener (
    val holder: ContactInviteAdapter.ContactViewHolder,
    val contactInviteAdapter: ContactInviteAdapter) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(holder) {
            with(contactInviteAdapter) {
                // Same order as accept, but declined is passed as true to both calls.
                updateRadio(declined = true)
                listener.onInviteResponse(holder.number, true)
            }
        }
    }
}
