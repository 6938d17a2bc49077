/*
 * Handles a tap on a header row's "yes" option by turning its "yes" radio on and reporting the
 * bound number, if any, as selected.
 */
package app.contacts.callbacks

import android.view.View

class HeaderYesClickListener(val holder: ContactInviteAdapter.HeaderViewHolder, val adapter: ContactInviteAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.updateRadio(isSelected = true)
        holder.number?.let { adapter.listener.onContactSelected(it, true) }
    }
}
