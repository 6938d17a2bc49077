/*
 * Loads the contacts list for a user and hands a good result to the fragment's activity. A 200
 * response with a body posts an ActivityDispatchTask with id 1 to the UI thread. Any other code, a
 * null body or an exception hides progress and shows an error dialog. That dialog's retry callback
 * calls getAllContacts again, and both nested callbacks do the same.
 */
package app.onboarding

import shared.ProcedureApi
import session.SessionStore
import app.velrivo.async.ActivityDispatchTask
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

class GetAllContactsCoroutine(
    val fragment: ConfirmVideoConferenceFragment,
    val api: ProcedureApi,
    val userId: String
) {
    suspend fun getAllContacts() {
        try {
            val token = SessionStore.getToken()
            // An exception from await() or getToken is handled by the catch below, which shows
            // the error dialog.
            val response = api.getContacts(token, userId).await()
            val code = response.code()
            if (code == 200 && response.body() != null) {
                // If the fragment has no activity, the response is dropped and progress is not
                // hidden.
                fragment.activity?.runOnUiThread(ActivityDispatchTask(1, fragment, response))
            } else {
                fragment.hideProgress()
                fragment.showErrorDialog(null, ContactsEmptyCallback(fragment))
            }
        } catch (e: Exception) {
            fragment.hideProgress()
            fragment.showErrorDialog(e, ContactsErrorCallback(fragment))
        }
    }

    class ContactsEmptyCallback(val fragment: ConfirmVideoConferenceFragment):()->Unit{
        override fun invoke() {
            fragment.getAllContacts()
        }
    }
    class ContactsErrorCallback(val fragment: ConfirmVideoConferenceFragment):()->Unit{
        override fun invoke() {
            fragment.getAllContacts()
        }
    }

}
