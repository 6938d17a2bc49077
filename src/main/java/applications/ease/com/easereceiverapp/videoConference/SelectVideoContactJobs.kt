package applications.ease.com.easereceiverapp.videoConference

import app.contacts.callbacks.ServerContactDetails
import app.errorui.handleRequestError
import app.videocall.ui.ClearPreviousPrimaryContactRetry
import app.videocall.ui.GetAllEnabledContactsCoroutine
import app.videocall.ui.PrimaryContactSavedRunnable
import session.SessionStore
import shared.ProcedureApi

/** Lists the contacts that may receive video calls. */
suspend fun getAllEnabledContacts(procedureApi: ProcedureApi, username: String, fragment: SelectVideoContactFragment) {
    GetAllEnabledContactsCoroutine(fragment, procedureApi, username)()
}

/**
 * The new main contact is saved and the previous one is to be deleted: back to its details, where
 * the deletion goes on.
 */
suspend fun openContactDetails(procedureApi: ProcedureApi, userId: String, fragment: SelectVideoContactFragment, previousPrimaryContact: String) {
    // Both steps touch views, so they run on the UI thread. Nothing runs if the fragment has no
    // activity.
    fragment.activity?.runOnUiThread {
        fragment.dismissProgress()
        fragment.navigateToContactDetails()
    }
}

/** The new main contact is saved: the previous one gets the given video settings. */
suspend fun updatePreviousPrimaryContact(
    procedureApi: ProcedureApi,
    userId: String,
    fragment: SelectVideoContactFragment,
    previousPrimaryContact: String,
    details: ServerContactDetails
) {
    try {
        val response = procedureApi.editContact(SessionStore.getToken(), previousPrimaryContact, details).await()
        if (response.isSuccessful) {
            // This is true only when the argument is present and true. A missing bundle or key
            // gives false.
            val toSettings = fragment.arguments?.getBoolean("SOURCE_IS_VIDEO_SETTINGS") == true
            fragment.activity?.runOnUiThread(PrimaryContactSavedRunnable(fragment, toSettings))
        } else {
            fragment.dismissProgress()
            handleRequestError(fragment, null, ClearPreviousPrimaryContactRetry(fragment))
        }
    } catch (e: Exception) {
        // Thrown failures pass their exception here. A non-success response above passes null
        // instead.
        fragment.dismissProgress()
        handleRequestError(fragment, e, ClearPreviousPrimaryContactRetry(fragment))
    }
}
