package app.velrivo.async

import android.os.Bundle
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import app.errorui.navigateSafely
import com.cyrilin.receiver.R

/**
 * Navigates from the updates screen to the survey when one was requested; otherwise passes
 * [onDone] to [UpdatesScreenFrag.dischargeAndExit].
 */
internal class SurveyNavigationAction(
    private val surveyRequested: Boolean,
    private val frag: UpdatesScreenFrag,
    private val bundle: Bundle,
    private val onDone: NewUpdate,
) : () -> Unit {
    /**
     * The survey route takes the bundle, and onDone is used only on the exit path.
     */
    override fun invoke() {
        if (surveyRequested) {
            frag.navController?.navigateSafely(R.id.action_updatesScreenFrag_to_SurveyFragment, bundle)
        } else {
            frag.dischargeAndExit(onDone)
        }
    }
}
