/*
 * Checks connectivity on a background dispatcher. If connected, it starts PatientStatusCheck with
 * the session's procedure id and access code. If not, it posts the offline runnable to the UI
 * thread and returns. The activity is cast to a non-null Activity for the check, so the fragment
 * must be attached when invoke runs.
 */
package app.lannenex.tasks

import android.app.Activity
import android.view.View
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import network.ApiClient
import services.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import session.SessionStore
import app.errorui.handleRequestError

class InternetStatusCheck(private val receiverFrag: LanneNexFrag) {

    internal class InternetStatusProbe(private val receiverFrag: LanneNexFrag) {

        private var connected: Boolean = false

        fun check(): Boolean {
            connected = NetworkUtils.isConnected(receiverFrag.activity as Activity)
            return connected
        }
    }

    /**
     * Created once per instance with kind 0 and reused for every offline result.
     */
    private val noInternetRunnable: AdmissionCheckOfflineRunnable = AdmissionCheckOfflineRunnable(receiverFrag, 0)

    suspend operator fun invoke() {
        val internetStatusProbe = InternetStatusProbe(receiverFrag)
        val isConnected = withContext(
            Dispatchers.Default
        ) {
            internetStatusProbe.check()
        }

        // If internet status is false, show no internet dialog
        // If internet status is true, place http call to check patient status
        if (!isConnected) {
            receiverFrag.activity?.runOnUiThread(noInternetRunnable)
            return
        }

        val api = ApiClient.procedureApi()
        val procedureId = SessionStore.getProcedureId()
        val accessCode = SessionStore.getAccessCode()

        try {
            val patientStatusRunnable = PatientStatusCheck(
                api = api,
                procedureId = procedureId,
                accessCode = accessCode,
                receiverFragment = receiverFrag,
            )
            // launch returns at once, so errors thrown inside PatientStatusCheck do not reach the
            // catch below, which covers only building the check and starting it.
            GlobalScope.launch { patientStatusRunnable() }
        } catch (e: Exception) {
            receiverFrag.hideProgress()
            receiverFrag.activity?.runOnUiThread {
                receiverFrag.continueBtnQRFrag.visibility = View.VISIBLE
            }

            receiverFrag.isLoading = true
            handleRequestError(receiverFrag, null, null)
        }
    }

}
