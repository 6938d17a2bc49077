package app.velrivo.async

import android.os.Bundle
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment
import app.errorui.navigateSafely
import com.cyrilin.receiver.R

/**
 * kind picks the action and decides what t and u must be: 0 expects an UpdatesScreenFrag and a
 * Bundle, 1 a ConfirmVideoConferenceFragment and a Bundle. A wrong type throws ClassCastException.
 */
class UiActionRunnable(
    private val kind: Int,
    private val t: Any?,
    private val u: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val f = t as UpdatesScreenFrag
                val b = u as Bundle
                f.navController?.navigateSafely(R.id.action_updatesScreenFrag_to_SurveyFragment, b)
            }
            1 -> {
                val f = t as ConfirmVideoConferenceFragment
                val b = u as Bundle
                ConfirmVideoConferenceFragment.DEFAULT_VALUE
                f.navController?.navigateSafely(R.id.action_confirmVideo_to_cameraPermission, b)
            }
        }
    }
}
