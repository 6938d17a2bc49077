/*
 * Submits a primary sign-up and handles the outcome on the confirmation screen. The deferred
 * result is awaited, the HUD is dismissed and the status code is reported for troubleshooting. Any
 * failure, exception or status other than 201 ends in the generic error. On 201 it resets the
 * earlier session, stores the names, procedure id, serialized response and phone number in
 * preferences, then navigates to content selection with the facility flags.
 */
package app.invite.tasks

import android.os.Handler
import android.os.Looper
import app.errorui.ShowQrRunnable
import app.errorui.navigateSafely
import app.errorui.showGenericError
import app.troubleshooting.TroubleshootingReporter
import applications.ease.com.easereceiverapp.registeruser.ConfirmationRegistrationFrag
import preferences.AppPrefs
import app.updates.ProcedureIds
import app.http.ProgressDialogHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cyrilin.receiver.R
import shared.ProcedureApi
import retrofit2.HttpException

internal suspend fun registerUser(
    repository: ProcedureApi,
    body: JsonObject,
    fragment: ConfirmationRegistrationFrag,
    request: PatientRegistrationObject?,
) {
    val deferredResponse = repository.createProcedureEx(body)
    try {
        // A null deferred yields a null response, which is reported as a null code and treated as
        // a failure below.
        val response = deferredResponse?.await()
        fragment.dismissHud()
        fragment.context?.let {
            TroubleshootingReporter(it).report(
                "PRIMARY_SIGN_UP",
                response?.code()
            )
        }
        if (response == null || !response.isSuccessful) {
            showGenericError(fragment, null)
            return
        }

        // Only 201 counts as success, and any other successful code such as 200 falls to the else
        // branch and shows the generic error.
        when (response.code()) {
            201 -> {
                // The earlier session is cleared first, so it does not wipe the names saved below.
                ProgressDialogHelper().clearSessionState(null, false, false)
                // Save user name to prefs
                fragment.firstName?.let { AppPrefs.putString(it, "applications.ease.com.easereceiverapp.registeruser.FIRST_NAME") }
                fragment.lastName?.let { AppPrefs.putString(it, "applications.ease.com.easereceiverapp.registeruser.LAST_NAME") }

                val jsonResponse = response.body()

                val procedureId = jsonResponse?.procedureId
                // Blank or missing ids are not added to the stored procedure ids.
                if (!procedureId.isNullOrEmpty()) {
                    ProcedureIds().addProcedureId(procedureId)
                }
                // A null body is saved as the JSON text of an empty string, so the preference key
                // is always written.
                val serverResponseString = Gson().toJson(jsonResponse ?: "")
                AppPrefs.putString(serverResponseString, "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
                val phoneNumber = request?.phoneNumber
                if (!phoneNumber.isNullOrEmpty()) {
                    AppPrefs.putString(phoneNumber, "PH_NUMB")
                }
                // The flags are put after buildResponseBundle, so they override any values it set
                // under the same keys.
                val bundle = fragment.buildResponseBundle(jsonResponse)
                // Defaults to true when the response has no value
                val allowPhotos = jsonResponse?.allowPhotos ?: true
                bundle.putBoolean("FACILITY_ALLOW_PHOTO", allowPhotos)

                // Defaults to true when the response has no value
                val allowVideos = jsonResponse?.allowVideos ?: true
                bundle.putBoolean("FACILITY_ALLOW_VIDEO", allowVideos)

                // Navigate to content selection
                fragment.navController?.navigateSafely(
                    R.id.action_confirmationRegistrationFrag_to_selectContentFrag,
                    bundle
                )



                val activity = fragment.activity
                var isDebug = "RELEASE" =="DEBUG"
                var isQA =   "RELEASE" =="QA"
                if (isQA || isDebug) {
                    var callParam = "QR_CODE=" + jsonResponse?.senderQRURL
                    val mainHandler: Handler = Handler(Looper.getMainLooper())
                    mainHandler.post(
                        ShowQrRunnable(
                            callParam,
                            activity
                        )
                    )

                }

            }

            else -> {
                showGenericError(fragment, null)
            }
        }

    } catch (e: HttpException) {
        // Both catch branches dismiss the HUD before showing the error, because the dismissal at
        // the top is skipped when await throws.
        fragment.dismissHud()
        showGenericError(fragment, null)
    } catch (e: Throwable) {
        fragment.dismissHud()
        showGenericError(fragment, null)
    }
}
