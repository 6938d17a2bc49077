/*
 * Sends the request that enables video contact for a primary phone number and reports the outcome
 * on the given fragment. A 201 response stores the number and an enabled flag in AppPrefs, then
 * reloads contacts through getAllContacts. Any other response, or an exception while awaiting,
 * hides progress and shows an error dialog. Both nested callbacks retry the same call with the
 * same number through the fragment.
 */
package app.onboarding

import shared.ProcedureApi
import app.contacts.callbacks.ServerContactDetails
import preferences.AppPrefs
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

class EnableVideoContactCoroutine(
    val repository: ProcedureApi,
    val userId: String,
    val phoneNumber: String,
    val requestBody: ServerContactDetails,
    val fragment: ConfirmVideoConferenceFragment
) {
    suspend fun enableVideoContactForPrimary() {
        // Errors while creating the request are not caught here
        val deferred = repository.enableVideoContact(userId, phoneNumber, requestBody)
        try {
            val response = deferred?.await()
            val code = response?.code()
            // Only code 201 counts as success, so a 200 takes the error path, and so does a null
            // deferred, which leaves response null.
            if (response != null && response.isSuccessful && code == 201) {
                // putString takes the value first, so the number is stored under the key
                // "curr_pri_ph_nu".
                AppPrefs.putString(phoneNumber, "curr_pri_ph_nu")
                AppPrefs.putBoolean("pri_vid_en", true)
                fragment.getAllContacts()
            } else {
                fragment.hideProgress()
                fragment.showErrorDialog(null, PrimaryPhoneSuccessCallback(fragment, phoneNumber))
            }
        } catch (e: Exception) {
            fragment.hideProgress()
            fragment.showErrorDialog(e, PrimaryPhoneFailureCallback(fragment, phoneNumber))
        }
    }

    class PrimaryPhoneSuccessCallback(
        val fragment: ConfirmVideoConferenceFragment,
        val phoneNumber: String
    ):()->Unit{
        override fun invoke() {
            fragment.enableVideoContactForPrimary(phoneNumber)
        }
    }
    class PrimaryPhoneFailureCallback(
        val fragment: ConfirmVideoConferenceFragment,
        val phoneNumber: String
    ):()->Unit{
        override fun invoke() {
            fragment.enableVideoContactForPrimary(phoneNumber)
        }
    }
}
