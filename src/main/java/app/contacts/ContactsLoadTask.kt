/*
 * Runs off the main thread under an Anko async context to load device contacts for the add-contact
 * fragment, marking as enabled each one whose number matches a server-invited contact. It then
 * appends them to allContacts and hands off to ContactsLoadCallback and ContactsUiRefreshCallback
 * on the UI thread.
 */
package app.contacts

import app.errorui.phoneNumbersMatch
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.uiThread

class ContactsLoadTask(private val fragment: AddContactFragment) : Function1<AnkoAsyncContext<AddContactFragment>, Unit> {

    override fun invoke(asyncContext: AnkoAsyncContext<AddContactFragment>) {
        if (fragment.arguments != null) {
            val invitedContacts: ArrayList<ContactPhone>? =
                fragment.arguments?.getParcelableArrayList<ContactPhone>("INVITED_CONTACT_FROM_SERVER")
            fragment.invitedContacts = invitedContacts ?: ArrayList()
        }

        val deviceContacts: MutableList<ContactPhone> = ContactsManager.readContacts(fragment.activity)
        fragment.sourceContacts = deviceContacts
        deviceContacts.forEach { contact ->
            val isInvited = fragment.invitedContacts.any { invited ->
                phoneNumbersMatch(invited?.number, contact?.number) == true
            }

            if (isInvited) {
                contact?.enabled = true
            }
        }

        fragment.allContacts.addAll(fragment.sourceContacts)

        // onComplete is registered before uiThread, so contacts are merged before the spinner is
        // hidden and the adapters are refreshed.
        asyncContext.onComplete(ContactsLoadCallback(fragment))
        asyncContext.uiThread(ContactsUiRefreshCallback(fragment))
    }
}
