/*
 * Runs when the background contact load completes and merges saved and newly invited contacts into
 * the add-contact fragment. Saved contacts from the arguments are toggled unless they are already
 * added or enabled. When the update screen was never shown, two preference keys are cleared. Then
 * either the recent contacts or the newly invited argument list goes to addNewContacts.
 */
package app.contacts

import app.errorui.digitsOnly
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import preferences.AppPrefs

class ContactsLoadCallback(private val fragment: AddContactFragment) : Function1<AddContactFragment?, Unit> {

    override fun invoke(p1: AddContactFragment?) {
        val contacts: List<ContactPhone?>? =
            if (fragment.arguments == null) null
            else fragment.arguments?.getParcelableArrayList<ContactPhone>("SAVED_CONTACTS_ARG")
        contacts?.forEach { savedContact ->
            if (
                !fragment.addedContacts.any {
                    // Numbers are compared after digitsOnly, so differently formatted copies of
                    // one number count as already added. A saved contact is toggled only when no
                    // added contact matches it and it is not enabled.
                    it?.number?.digitsOnly() == savedContact?.number?.digitsOnly()
                } && savedContact?.enabled != true
            ) {
                fragment.toggleContact(savedContact)
            }
        }

        // Each key is removed only if present, each with its own editor and an asynchronous apply.
        if (fragment.updateScreenNeverDisplayed) {
            if (AppPrefs.preferences.contains("SEND_SMS_TO_SCHEDULED_INVITEES")) {
                val editor = AppPrefs.preferences.edit()
                editor.remove("SEND_SMS_TO_SCHEDULED_INVITEES")
                editor.apply()
            }
            if (AppPrefs.preferences.contains("com.easereceiverapp.invitecontacts.CONTACTS_LIST_RECENTLY_ADDED")) {
                val editor = AppPrefs.preferences.edit()
                editor.remove("com.easereceiverapp.invitecontacts.CONTACTS_LIST_RECENTLY_ADDED")
                editor.apply()
            }
        }

        val isUpdateScreen = AppPrefs.getString("currentscreen") == "UPDATE_SCREEN"
        val sendSmsToInvitees = (AppPrefs.getBoolean("SEND_SMS_TO_SCHEDULED_INVITEES")) == true
        // Outside the update screen with the SMS flag set, this proceeds with the recent contacts instead of the
        // NEWLY_INVITED_CONTACTS_LIST argument.
        if (!isUpdateScreen && sendSmsToInvitees) {
            fragment.addNewContacts(RecentContacts.load())
        } else {
            val newlyInvitedContacts: List<ContactPhone>? =
                if (fragment.arguments == null) null
                else fragment.arguments?.getParcelableArrayList<ContactPhone>("NEWLY_INVITED_CONTACTS_LIST")
            fragment.addNewContacts(newlyInvitedContacts)
        }
    }
}
