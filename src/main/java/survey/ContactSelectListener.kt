package survey

/** Told the number of the contact tapped in a [ContactAdapter] list (null when it has none). */
interface ContactSelectListener {
    /**
     * Implementations must accept a null number.
     */
    fun onContactSelected(phoneNumber: String?)
}
