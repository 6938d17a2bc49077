package app.lannenex.tasks

import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import app.troubleshooting.TroubleshootingReporter
import retrofit2.Response
import shared.ProcedureApi

/**
 * Fetches the meeting invite for the scanned QR code and routes the fragment by HTTP result: 200
 * admits, 404 reports not found, anything else re-enables continue.
 */
class PatientStatusCheck(private val api: ProcedureApi, private val conferenceId: String, private val ciQRCode: String, private val receiverFragment: LanneNexFrag) {
    suspend operator fun invoke() {
        val zbTroubleshootingData: Response<LicenseInfo>?

        val currentFragment = receiverFragment

        val dp = api.getMeetingInvite(
            conferenceId, ciQRCode
        )
        // A null call from the API leaves the response null, which falls through to the final else
        // branch.
        zbTroubleshootingData = try {
            dp?.await()
        } catch (t: Throwable) {
            currentFragment.hideProgress()
            val isLoading = currentFragment.isLoading
            if (!isLoading) {
                currentFragment.activity?.runOnUiThread(ScreenUpdateRunnable(currentFragment, 0))
            }
            currentFragment.timerTask?.cancel()
            t.toString()
            return
        }

        try {
            currentFragment.run {
                this.context?.let {
                    // The scan result code is logged before branching; it is null when there is no
                    // response.
                    TroubleshootingReporter(it).report(
                        "QR_CODE_SCAN_RESULT", zbTroubleshootingData?.code()
                    )
                }
            }

            val isSuccess = zbTroubleshootingData?.isSuccessful
            val responseCode = zbTroubleshootingData?.code()

            // Requires both isSuccessful and exactly 200, so other 2xx codes take the final else
            // branch.
            if (isSuccess == true && responseCode == 200) {
                with(currentFragment) {
                    val activity = currentFragment.activity
                    activity?.runOnUiThread(
                        AdmittedUserHandler(
                            currentFragment, zbTroubleshootingData
                        )
                    )
                }
            } else if (zbTroubleshootingData?.code() == 404) {
                // onPatientNotFound runs on this coroutine's thread, not posted to the UI thread.
                with(currentFragment) { onPatientNotFound() }
            } else {
                with(currentFragment) {
                    hideProgress()
                    timerTask?.cancel()
                    val activity = currentFragment.activity
                    activity?.runOnUiThread(ContinueButtonRunnable(currentFragment, 0))
                }
            }
        } catch (t: Throwable) {
            currentFragment.hideProgress()
            val isLoading = currentFragment.isLoading
            if (!isLoading) {
                currentFragment.activity?.runOnUiThread(ScreenUpdateRunnable(currentFragment, 0))
            }
            currentFragment.timerTask?.cancel()
            t.toString()
        }
    }
}
