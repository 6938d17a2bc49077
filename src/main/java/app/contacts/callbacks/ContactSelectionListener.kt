package app.contacts.callbacks

/** A yes/no video choice for the contact with this phone number. */
interface ContactSelectionListener {
    /**
     * selected is true for yes; phone identifies the contact.
     */
    fun onContactSelected(phone: String, selected: Boolean)
}
