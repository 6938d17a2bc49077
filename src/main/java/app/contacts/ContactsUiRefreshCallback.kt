package app.contacts

import android.view.View
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment

class ContactsUiRefreshCallback(private val fragment: AddContactFragment) : Function1<AddContactFragment, Unit> {

    /**
     * Runs on the UI thread after loading. It hides the spinner and refreshes both adapters, then
     * updates the buttons.
     */
    override fun invoke(p1: AddContactFragment) {
        fragment.spinner.visibility = View.GONE
        fragment.allContactsAdapter?.notifyDataSetChanged()
        fragment.addedContactsAdapter?.notifyDataSetChanged()
        fragment.updateButtons()
    }
}
