package app.contacts

/** A contact row or a typed number was tapped. */
interface ContactListener2 {
    /**
     * contact is nullable; ContactSelectionListener passes the holder's current contact.
     */
    fun onContactClick(contact: ContactPhone?)
}
