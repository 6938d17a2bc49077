/*
 * Suspends on a procedure-sender request and routes the SMS confirmation fragment by its result. A
 * successful 200 response dismisses progress and stores the body as JSON in preferences. It then
 * either navigates to the invited-contacts screen with a user flag or calls navigateToAddContact.
 * Every other outcome, including a null deferred or an exception from await, only dismisses
 * progress.
 */
package app.contacts

import android.os.Bundle
import app.errorui.navigateSafely
import com.google.gson.Gson
import preferences.AppPrefs
import retrofit2.HttpException
import shared.ProcedureApi

suspend fun checkProcedureStatus(
    oMError: ProcedureApi,
    fragment: applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment,
    conversationPlatform: String,
    procedureContinued: String
) {
    val deferred = oMError.getProcedureSender(conversationPlatform, procedureContinued)
    try {
        val m = deferred?.await()
        if (m != null && m.code() == 200 && m.isSuccessful()) {
            fragment.dismissProgress()
            fragment.activity
            val statusMessage = m.body() ?: ""
            val statusMessageString = Gson().toJson(statusMessage) ?: ""
            // The JSON is the first argument and the preference name is the second.
            AppPrefs.putString(statusMessageString, "com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")
            val licenseInfo = m.body()
            if (licenseInfo != null && licenseInfo.isOrUser()) {
                val bundle = Bundle()
                bundle.putBoolean("com.easereceiverapp.velrivo.USER_OR", true)
                // Without a nav controller it returns without navigating, after progress was
                // already dismissed.
                val currentNavController = fragment.navController ?: return
                navigateSafely(currentNavController, com.cyrilin.receiver.R.id.action_SMSconfirmFrag_to_invitedContactsFragment, bundle)
            } else {
                fragment.navigateToAddContact()
            }
        } else {
            fragment.dismissProgress()
        }
    } catch (e: HttpException) {
        fragment.dismissProgress()
        e.toString()
    } catch (e: Throwable) {
        fragment.dismissProgress()
        e.toString()
    }
}
