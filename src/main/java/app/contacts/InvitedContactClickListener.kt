/*
 * Opens the holder's bound contact through the adapter's listener, doing nothing if either is
 * null.
 */
package app.contacts

import android.view.View

class InvitedContactClickListener(
    val holder: InvitedContactsAdapter.InvitedContactViewHolder, val adapter: InvitedContactsAdapter
) : View.OnClickListener {
    override fun onClick(view: View) {
        val listener = adapter.listener
        holder.contact?.let { listener?.openContactDetails(it) }
    }
}
