package app.contacts

import app.errorui.phoneNumbersMatch
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.uiThread

class ContactsLoadTask(private val fragment: AddContactFragment) : Function1<AnkoAsyncContext<AddContactFragment>, Unit> {

    override fun invoke(contactInstance: AnkoAsyncContext<AddContactFragment>) {
        // invitedContacts is replaced only when arguments exist. A missing key yields an empty
        // list.
        if (fragment.arguments != null) {
            val invitedContacts: ArrayList<ContactPhone>? =
                fragment.arguments?.getParcelableArrayList<ContactPhone>("INVITED_CONTACT_FROM_SERVER")
            fragment.invitedContacts = invitedContacts ?: ArrayList()
        }

        val mutableList: MutableList<ContactPhone> = ContactsManager.readContacts(fragment.activity)
        fragment.sourceContacts = mutableList
        // A device contact is marked enabled when phoneNumbersMatch pairs it with an invited
        // number, not by exact string equality.
        mutableList.forEach { contact ->
            val found_contact = fragment.invitedContacts.any { invited ->
                phoneNumbersMatch(invited?.number, contact?.number) == true
            }

            if (found_contact) {
                contact?.enabled = true
            }
        }

        fragment.allContacts.addAll(fragment.sourceContacts)

        // The completion callback is registered before the UI refresh callback.
        contactInstance.onComplete(ContactsLoadCallback(fragment))
        contactInstance.uiThread(ContactsUiRefreshCallback(fragment))
    }
}
