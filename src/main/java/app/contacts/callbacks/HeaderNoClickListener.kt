/*
 * Handles a tap on a header row's "no" option by turning its "no" radio on and reporting the bound
 * number, if any, as not selected.
 */
package app.contacts.callbacks

import android.view.View

class HeaderNoClickListener(val holder: ContactInviteAdapter.HeaderViewHolder, val adapter: ContactInviteAdapter) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.updateRadio(isSelected = false)
        holder.number?.let { adapter.listener.onContactSelected(it, false) }
    }
}
