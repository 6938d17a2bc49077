package app.invite.tasks

import android.util.Base64
import app.updates.ProcedureIds
import preferences.AppPrefs
import app.http.ProgressDialogHelper
import app.lannenex.tasks.LicenseInfo
import app.troubleshooting.TroubleshootingReporter
import app.updates.TokenSender
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException
import retrofit2.Response
import shared.ProcedureApi
import java.nio.charset.Charset
import kotlin.coroutines.cancellation.CancellationException

// Coroutine body that joins the user to the session and updates the invitation screen with the result.
class JoinUserContinuation(private val api: ProcedureApi, private val requestJson: JsonObject, private val fragment: ReceivedInvitationFrag) {

    /**
     * Only an HTTP 201 counts as a successful join; every other code is treated as an error and
     * shown to the user.
     */
    suspend fun invoke() {
        val joinRequest = api.joinExtended(requestJson)
        try {
            val accountsServiceResponse: Response<RegistrationResponse>? = joinRequest?.await()
            // The progress indicator is hidden before any branch, so it is cleared on success and
            // on error alike.
            fragment.hideProgress()
            fragment.context?.also {
                // The report tag uses "null" when the body has no procedure id.
                TroubleshootingReporter(it).report("SECONDARY_SESSION_STARTED_" + (accountsServiceResponse?.body()?.procedureId
                        ?: "null"), accountsServiceResponse?.code())
            }

            if (accountsServiceResponse?.code() == 201) {

                val response = accountsServiceResponse!!.body()

                var isPrimaryUser = false

                var allowVideoConference = false

                // Follow-additional-patient mode leaves the progress dialog and saved primary
                // state untouched.
                if (!fragment.followAdditionalPatient) {
                    ProgressDialogHelper().clearSessionState(null, false, false)
                }

                // 1. Set the Procedure Id.
                val procedureId = response?.procedureId
                if (!procedureId.isNullOrEmpty()) {
                    ProcedureIds().addProcedureId(procedureId)
                }

                // Save the server response for future usage.
                if (!fragment.followAdditionalPatient) {
                    // A null body is serialised as an empty string instead.
                    val responseStr = Gson().toJson(response ?: "")
                    AppPrefs.putString(responseStr, "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
                }

                // 2. Determine if the user is a primary or secondary user.
                isPrimaryUser = response?.primary ?: false

                allowVideoConference = response?.allowVideoConference ?: false

                // -----------------------------------------------------------------------------
                // Get and save license info from the server response.
                val facilityType = response?.facilityType
                val procedureType = response?.procedureType
                // License info is saved when a facility type is present, or when a procedure type
                // is present for a primary user.
                if (!facilityType.isNullOrEmpty() || (!procedureType.isNullOrEmpty() && isPrimaryUser)) {
                    val licenseInfo = LicenseInfo(null, procedureType, facilityType, false, allowVideoConference)
                    val licenseJson = Gson().toJson(licenseInfo)
                    AppPrefs.putString(licenseJson ?: "", "com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")
                } // -----------------------------------------------------------------------------


                // -----------------------------------------------------------------------------
                // Set the Primary boolean in App Prefs.

                if (!fragment.followAdditionalPatient) {
                    // Stores the inverse of the primary flag, so a missing primary value marks the
                    // user as secondary.
                    if (!isPrimaryUser) {
                        // User is secondary.
                        AppPrefs.putBoolean("SecondaryUserLoggeddInKey", true)
                    } else {
                        // User is Primary.
                        AppPrefs.putBoolean("SecondaryUserLoggeddInKey", false)
                    }
                } // -----------------------------------------------------------------------------
                else {
                    // Stays empty if building the key throws, and the empty key is still passed
                    // on.
                    var authKey = ""
                    // Falls back to the patient id when no access id is given; a null part becomes
                    // the text "null".
                    val accessId = response?.accessId ?: response?.id
                    val secretKey = response?.secretKey
                    try {
                        // Build the Basic auth key from the access id and the secret key.
                        val procedureKey = "$accessId:$secretKey"

                        var credentials = procedureKey
                        val charset = Charset.forName("UTF-8")

                        val credentialBytes = credentials.toByteArray(charset)
                        // NO_WRAP keeps the encoded value on one line, as a header value needs.
                        // For example "a:b" encodes to "YTpi", giving "Basic YTpi".
                        credentials = Base64.encodeToString(credentialBytes, Base64.NO_WRAP)
                        authKey = "Basic $credentials"
                    } catch (e: Throwable) {
                    }

                    fragment.context?.also {
                        // Request the Firebase instance id and hand it over together with the auth key.
                        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenSender(it, authKey))
                    }

                }

                // Check if Emergency procedure.
                val isEmergencyProc = response?.procedureType.equals("ER", true)

                // Screen updates are posted to the UI thread; nothing is posted if the fragment
                // has no activity.
                fragment.activity?.runOnUiThread(ReceivedInvitationRunnable(fragment, isEmergencyProc, isPrimaryUser, accountsServiceResponse))

            } else {
                // The session could not be established.
                val gson = Gson()
                val responseType = object : TypeToken<ErrorObject>() {
                }.type
                // Parses the error body as an ErrorObject; the result may be null, in which case
                // the dialog uses its default message.
                val errorObject = gson.fromJson<ErrorObject>(accountsServiceResponse?.errorBody()?.charStream(), responseType)

                fragment.activity?.runOnUiThread(JoinErrorDialogTask(fragment, errorObject))

            }
        } // End try.
        catch (e: HttpException) {
            // HttpException and all other throwables but cancellation both hide progress first,
            // then show the same join error text.
            fragment.hideProgress()
            fragment.activity?.runOnUiThread(FragmentUiTask(fragment, 0))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            fragment.hideProgress()
            fragment.activity?.runOnUiThread(JoinFailureTask(fragment))
        }
    }
}
