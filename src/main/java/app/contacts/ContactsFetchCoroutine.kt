package app.contacts

import app.errorui.showGenericError
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import retrofit2.HttpException
import session.SessionStore
import shared.ProcedureApi

/**
 * Loads the video-enabled contacts and hands the matched list to the fragment.
 * On any other response dismisses the progress dialog and shows a generic error.
 */
suspend fun fetchContacts(fragment: SMSConfirmationFragment, api: ProcedureApi, userId: String) {
    try {
        val token = SessionStore.getToken()
        val result = api.getAllVideoContacts(token, userId).await()
        // Contacts are used only when the status is 200 and the body carries a list; a 200 with a
        // null body or list falls through to the generic error.
        val contacts = if (result.code() == 200) result.body()?.phoneNumbers else null
        if (contacts != null) {
            with(SMSConfirmationFragment) { fragment.updateSavedContacts(ContactsManager.matchContacts(contacts, fragment.activity)) }
            return
        }
        fragment.dismissProgress()
        showGenericError(fragment, null)
    } catch (e: HttpException) {
        fragment.showError(e)
    }
}
