package app.velrivo.async

import android.os.Bundle
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment
import app.errorui.navigateSafely
import com.cyrilin.receiver.R

/**
 * kind picks the action and decides what target and argument must be: 0 expects an
 * UpdatesScreenFrag and a Bundle, 1 a ConfirmVideoConferenceFragment and a Bundle. A wrong type
 * throws ClassCastException.
 */
class UiActionRunnable(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as UpdatesScreenFrag
                val bundle = argument as Bundle
                fragment.navController?.navigateSafely(R.id.action_updatesScreenFrag_to_SurveyFragment, bundle)
            }
            1 -> {
                val fragment = target as ConfirmVideoConferenceFragment
                val bundle = argument as Bundle
                fragment.navController?.navigateSafely(R.id.action_confirmVideo_to_cameraPermission, bundle)
            }
        }
    }
}
