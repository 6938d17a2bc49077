package app.contacts

import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import org.jetbrains.anko.runOnUiThread
import shared.ProcedureApi

/**
 * Sends the SMS invite through the API. On success dismisses the progress
 * dialog and continues on the UI thread; otherwise shows an error.
 */
suspend fun sendSms(api: ProcedureApi, fragment: SMSConfirmationFragment, token: String, phoneNumber: String) {
    val request = api.inviteReceiver(token, phoneNumber)
    try {
        // A null request yields a null response, which is reported as an error with no exception.
        val response = request?.await()
        if (response != null && response.isSuccessful && response.code() == 200) {
            // If the fragment is detached by now, it returns silently without dismissing the
            // progress dialog or showing an error.
            val context = fragment.context ?: return
            context.runOnUiThread {
                fragment.dismissProgress()
                fragment.proceed()
            }
            return
        }
        fragment.showError(null)
    } catch (e: Exception) {
        fragment.showError(e)
    }
}
