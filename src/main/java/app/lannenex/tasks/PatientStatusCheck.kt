/*
 * Fetches the meeting invite and routes the result. A 200 hands the response to
 * AdmittedUserHandler on the UI thread, and a 404 calls onPatientNotFound. Any other outcome hides
 * progress, cancels the timer task and shows the continue button. A failed call, or an exception
 * while handling the response, hides progress and cancels the timer. Unless the fragment is
 * already loading, it also posts ScreenUpdateRunnable kind 0.
 */
package app.lannenex.tasks

import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import app.troubleshooting.TroubleshootingReporter
import retrofit2.Response
import shared.ProcedureApi

class PatientStatusCheck(private val api: ProcedureApi, private val procedureId: String, private val accessCode: String, private val receiverFragment: LanneNexFrag) {
    suspend operator fun invoke() {
        val response: Response<LicenseInfo>?

        val currentFragment = receiverFragment

        val call = api.getMeetingInvite(
            procedureId, accessCode
        )
        response = try {
            // If call is null, response is null. It then matches neither the 200 nor the 404 check
            // and falls into the final else branch.
            call?.await()
        } catch (t: Throwable) {
            currentFragment.hideProgress()
            val isLoading = currentFragment.isLoading
            // ScreenUpdateRunnable kind 0 sets isLoading to true, so once it has run, later
            // failures skip posting it again.
            if (!isLoading) {
                currentFragment.activity?.runOnUiThread(ScreenUpdateRunnable(currentFragment, 0))
            }
            currentFragment.timerTask?.cancel()
            return
        }

        try {
            currentFragment.run {
                this.context?.let {
                    TroubleshootingReporter(it).report(
                        "QR_CODE_SCAN_RESULT", response?.code()
                    )
                }
            }

            val isSuccess = response?.isSuccessful
            val responseCode = response?.code()

            if (isSuccess == true && responseCode == 200) {
                with(currentFragment) {
                    val activity = currentFragment.activity
                    activity?.runOnUiThread(
                        AdmittedUserHandler(
                            currentFragment, response
                        )
                    )
                }
            } else if (response?.code() == 404) {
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
        }
    }
}
