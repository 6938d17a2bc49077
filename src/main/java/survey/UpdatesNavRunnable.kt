/*
 * Runnable that navigates from the survey to the updates screen with the given bundle. It does
 * nothing when the owner has no navigation controller.
 */
package survey

import android.os.Bundle
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import com.cyrilin.receiver.R

class UpdatesNavRunnable(private val owner: SurveyFragment, private val bundle: Bundle) : Runnable {

    override fun run() {
        if (this.owner.navController != null) {
            this.owner.navController!!.navigateSafely(
                    R.id.action_SurveyFragment_to_updatesScreenFrag,
                    this.bundle
            )
        }
    }
}
