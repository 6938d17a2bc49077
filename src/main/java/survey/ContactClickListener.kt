/*
 * On tap, marks the captured position as the adapter's selection and passes that contact's number
 * to the adapter's contactListener; it does not ask the list to redraw.
 */
package survey

import android.view.View

class ContactClickListener(val adapter: ContactAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {

        adapter.selectedPosition = position
        val contact = adapter.contacts[position]
        val number = contact.number
        adapter.contactListener.onContactSelected(number)
    }

}
