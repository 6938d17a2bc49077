/*
 * Sends the chosen primary contact to the procedure API. On a 200 reply it records the number in
 * AppPrefs under curr_pri_ph_nu, then picks the next step from the fragment's arguments. Any other
 * reply, a null call or response, or any exception dismisses progress and shows the generic error.
 */
package app.videocall.ui

import app.errorui.showGenericError
import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment
import com.google.gson.JsonObject
import preferences.AppPrefs
import shared.ProcedureApi

class UpdatePrimaryContactCoroutine(
    private val procedureApi: ProcedureApi,
    private val token: String,
    private val userId: String,
    private val jsonObject: JsonObject,
    private val primaryPhoneNumber: String,
    private val fragment: SelectVideoContactFragment
) {
    suspend operator fun invoke() {
        val deferred = procedureApi.setPrimaryContact(token, userId, jsonObject)
        try {
            val response = deferred?.await()
            if (response != null && response.isSuccessful) {
                if (response.code() == 200) {
                    AppPrefs.putString(primaryPhoneNumber, "curr_pri_ph_nu")
                    val isEditMode = fragment.arguments?.getString("PREVIOUS_PRIMARY_CONTACT")?.let { it.length > 0 } == true
                    val shouldDeleteContact = fragment.arguments?.getBoolean("DELETE_CONTACT_ON_COMPLETION") == true

                    // The cases are checked in order, so DELETE_CONTACT_ON_COMPLETION wins over
                    // edit mode. Edit mode holds only when PREVIOUS_PRIMARY_CONTACT is a non-empty
                    // string. With neither, the saved runnable runs on the UI thread.
                    when {
                        shouldDeleteContact -> {
                            SelectVideoContactFragment.returnToContactDetails(fragment)
                        }
                        isEditMode -> {
                            SelectVideoContactFragment.clearPreviousPrimaryContact(fragment)
                        }
                        else -> {
                            val toVideoSettings = fragment.arguments?.getBoolean("SOURCE_IS_VIDEO_SETTINGS") == true
                            // With no activity, the method returns without running the runnable,
                            // showing an error or dismissing progress.
                            val activity = fragment.activity ?: return
                            activity.runOnUiThread(PrimaryContactSavedRunnable(fragment, toVideoSettings))
                            return
                        }
                    }

                    return
                }
            }
            fragment.dismissProgress()
            showGenericError(fragment, null)
            return
        } catch (e: Exception) {
            fragment.dismissProgress()
            showGenericError(fragment, null)
            return
        }
    }
}
