package app.contacts

import app.contacts2.ContactsManager
import app.errorui.showGenericError
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import session.Session
import shared.ProcedureApi
import xb.m_2

/**
 * Loads the video-enabled contacts and hands the matched list to the fragment.
 * On any other response dismisses the progress dialog and shows a generic error.
 */
suspend fun fetchContacts(fragment: SMSConfirmationFragment, service: ProcedureApi, type: String) {
    try {
        fragment.context
        val headers = Session.authHeader()
        val result = service.getAllVideoContacts(headers, type).await()
        // Contacts are used only when the status is 200 and the body carries a list; a 200 with a
        // null body or list falls through to the generic error.
        val contacts = if (result.a.f == 200) result.b?.contacts else null
        if (contacts != null) {
            SMSConfirmationFragment.updateSavedContacts(fragment, ContactsManager.matchContacts(contacts, fragment.activity))
            return
        }
        fragment.dismissProgress()
        showGenericError(fragment, null)
    } catch (e: m_2) {
        fragment.showError(e)
    }
}
