package dialogs

import app.contacts.ContactPhone

/** The contact the user confirmed in a dialog (the delete confirmation). */
interface ContactChosenListener {
    fun onContactChosen(contact: ContactPhone?)
}
