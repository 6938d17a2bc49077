/*
 * Callback taking a non-null contact whose details are to be opened.
 */
package app.contacts

interface InvitedContactListener {
    fun openContactDetails(contact: ContactPhone)
}
