package app.invite.tasks

import app.screens.actions.DispatchRunnable
import network.ApiClient
import services.NetworkUtils
import applications.ease.com.easereceiverapp.registeruser.ConfirmationRegistrationFrag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

 suspend fun registerPatient(frag: ConfirmationRegistrationFrag) {
    var connected = false
    // The connectivity check runs off the main thread; the result is read only after withContext
    // returns. A fragment detached meanwhile has no activity and counts as offline.
    withContext(Dispatchers.Default) {
        connected = NetworkUtils.isConnected(frag.activity ?: return@withContext)
    }
    //If no Internet, then we need to show an error
    if (!connected) {
        // DispatchRunnable with code 1 reports that there is no connection on the UI thread.
        frag.activity?.runOnUiThread(DispatchRunnable(frag, 1))
        return
    }

    try {
        //Extract patient details from the fragment and make the object
        val patientObject = PatientRegistrationObject(
            frag.firstName, frag.lastName, frag.phoneNumber, frag.dateOfBirth, frag.registrationDate
        )

        val patientJson = ConfirmationRegistrationFrag.toPatientJson(patientObject)

        val client = ApiClient.procedureApi()

        // The request runs in its own coroutine, so exceptions thrown there are not caught by the
        // catch block below.
        GlobalScope.launch {
            registerUser(client, patientJson, frag, patientObject)
        }
    } catch (e: Exception) {
        // Failing to build the payload or the client hides the progress hud, so the screen does
        // not stay blocked.
        frag.dismissHud()
    }
}
