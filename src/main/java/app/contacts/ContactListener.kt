package app.contacts

/** The contact selection of AddContactFragment, as its adapters use it. */
interface ContactListener : ContactListener2 {
    /**
     * Contacts may be null, so implementations must accept null.
     */
    fun toggleContact(contact: ContactPhone?)

    fun isAdded(contact: ContactPhone?): Boolean

    /** Asks before the contact is taken off the selected strip. */
    fun confirmDelete(contact: ContactPhone?)
}
