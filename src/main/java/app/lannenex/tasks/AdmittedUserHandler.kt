/*
 * Posted to the UI thread by PatientStatusCheck after a 200 response, it hides the progress
 * indicator and flags the fragment as processing. It then writes the response body to preferences
 * as JSON, reads it back and parses it as LicenseInfo. Finally it queues a DeferredUiRunnable that
 * carries the dialog strings and the fragment.
 */
package app.lannenex.tasks

import android.os.Handler
import android.os.Looper
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response
import app.errorui.ShowQrRunnable
import preferences.AppPrefs

/**
 * Runs on the UI thread after a 200 response: stores the response body, reads it back as
 * LicenseInfo and shows the ER-assigned dialog.
 */
class AdmittedUserHandler(private val receiverFrag: LanneNexFrag, private val response: Response<LicenseInfo>?) : Runnable {

    override fun run() {
        val currentFragment = receiverFrag
        currentFragment.hideProgress()
        currentFragment.isProcessing = true

        val activity = currentFragment.activity

        // The message is only posted for DEBUG and QA builds
        if ("RELEASE" == "DEBUG" || "RELEASE" == "QA") {
            Handler(Looper.getMainLooper()).post(
                ShowQrRunnable(
                    "User Admitted " + response?.raw(), activity
                )
            )
        }

        var procedureType: LicenseInfo? = null

        // A null response or body is stored as the JSON of an empty string, which then fails to
        // parse as LicenseInfo.
        val body = response?.body() ?: ""
        // Gson turns the body, or the empty-string fallback, into JSON text, and that text is what
        // gets stored under the key; the read below parses whatever this write left there, so the
        // write must come first.
        Gson().toJson(body).let {
            AppPrefs.putString(
                it,
                "com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE"
            )
        }

        // If either exception is thrown, procedureType becomes null instead of the error escaping
        // run, so the facilityType and procedureType lookups below yield null rather than
        // throwing.
        procedureType = Gson().run {
            try {
                fromJson(
                    AppPrefs.getString("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE"),
                    LicenseInfo::class.java
                )
            } catch (e: JsonParseException) {
                e.toString()
                null
            } catch (e: IllegalStateException) {
                e.toString()
                null
            }
        }
        StringBuilder().apply {
            append("facilityType=")
            append(procedureType?.facilityType)
        }.toString()

        StringBuilder().apply {
            append("procedureType=")
            append(procedureType?.procedureType)
        }.toString()

        // The three strings are resolved from the fragment's resources on the current thread and
        // passed to the runnable as plain values.
        val erTitle: String = currentFragment.resources.getString(R.string.er_assigned_alert_title)
        val erAssignMessage: String = currentFragment.resources.getString(R.string.er_assigned_alert_message)
        val erAcceptedContinueBtnTxt: String = currentFragment.resources.getString(R.string.continue_btn_qr_receiver)

        // If the fragment has no activity, no dialog is queued, but isProcessing has already been
        // set to true above and stays that way.
        currentFragment.activity?.let { hostActivity ->
            hostActivity.runOnUiThread(
                DeferredUiRunnable(
                    activity = hostActivity,
                    message = erAssignMessage,
                    buttonLabel = erAcceptedContinueBtnTxt,
                    title = erTitle,
                    receiverFragment = currentFragment
                )
            )
        }
    }
}
