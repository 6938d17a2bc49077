/*
 * Passes an invite-button tap to the adapter's listener with the holder's currently bound contact.
 */
package app.contacts

import android.view.View

class InviteButtonClickListener(
    val adapter: InviteContactsAdapter,
    val holder: InviteContactsAdapter.CustomContactViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener.onContactClick(holder.contact)
    }
}
