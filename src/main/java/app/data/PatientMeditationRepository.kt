package app.data

import android.content.Context
import app.contacts.ContactPhone
import app.contacts.sendSms
import app.errorui.digitsOnly
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import network.ApiClient
import org.jetbrains.anko.runOnUiThread
import session.SessionStore
import shared.ProcedureApi

/**
 * Builds the repository on the shared procedure API client.
 */
fun providePatientMeditationRepository() = PatientMeditationRepository(ApiClient.procedureApi())

/**
 * Sends the invitation SMS through the backend (inviteReceiver), which writes the text with the
 * patient's name and access code. When every invitation is sent, the confirmation screen goes on.
 */
class PatientMeditationRepository(private val api: ProcedureApi) {

    /** The backend takes the 10 digits of a US number. */
    private fun usNumber(number: String) = number.digitsOnly().let { if (it.length == 11 && it.startsWith("1")) it.drop(1) else it }

    // The number is normalized first: "+1 (555) 123-4567" gives "15551234567", then "5551234567".
    suspend fun sendInvitationToOnlyOnePhoneNumber(fragment: SMSConfirmationFragment, phoneNumber: String, patientID: String) =
        sendSms(api, fragment, SessionStore.getToken(), usNumber(phoneNumber))

    /** Invites the contacts; unless resending to all, only the newly invited ones among them. */
    suspend fun bulkInvites(callback: SMSConfirmationFragment, context: Context?, contacts: List<ContactPhone?>, patientID: String, name: String) {
        val newlyInvited = callback.arguments?.getParcelableArrayList<ContactPhone>("NEWLY_INVITED_CONTACTS_LIST")
        // Invitees keep the order of contacts; the filter relies on ContactPhone equality.
        val invitees = if (callback.resendToContacts || newlyInvited == null) contacts else contacts.filter { it in newlyInvited }
        try {
            for (contact in invitees) {
                // Null contacts and contacts without a number are skipped; invitations are sent
                // one at a time, in order.
                val response = api.inviteReceiver(SessionStore.getToken(), usNumber(contact?.number ?: continue)).await()
                if (!response.isSuccessful) {
                    // The first failed response stops the loop: earlier invitations stay sent and
                    // later ones are not tried.
                    callback.showError(null)
                    return
                }
            }
            // A null context skips the UI step.
            context?.runOnUiThread {
                callback.dismissProgress()
                // In the registration flow (an ER patient) the updates screen comes next.
                if (callback.arguments?.getBoolean("IS_ER_PATIENT") == true) callback.onCountdownFinished() else callback.proceed()
            }
        } catch (e: Exception) {
            // Thrown errors, including those from await, go to showError.
            callback.showError(e)
        }
    }
}
