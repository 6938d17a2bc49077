package app.contacts

import com.google.gson.Gson
import preferences.AppPrefs

/** The contacts chosen during registration, whose invitations wait to be sent. */
object RecentContacts {
    /**
     * Lets Java callers write RecentContacts.load() without INSTANCE.
     */
    @JvmStatic
    fun load(): ArrayList<ContactPhone> {
        // contacts are stored as a JSON array in the preferences
        val contactsList = ArrayList<ContactPhone>()

        val savedContactsString = AppPrefs.getString("com.easereceiverapp.invitecontacts.CONTACTS_LIST_RECENTLY_ADDED")
        // A missing or empty value yields an empty list.
        if (!savedContactsString.isNullOrEmpty()) {

            // Malformed JSON makes Gson throw, and load does not catch it.
            val savedContacts = Gson().fromJson<Array<ContactPhone>>(
                savedContactsString,
                Array<ContactPhone>::class.java
            )
            for (contact in savedContacts) {
                contactsList.add(contact)
            }
        }

        return contactsList
    }
}
