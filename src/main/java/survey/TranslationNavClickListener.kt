/*
 * Click handler that navigates from the survey to the translation screen with the given bundle,
 * which may be null. It does nothing when the owner has no navigation controller.
 */
package survey

import android.os.Bundle
import android.view.View
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import com.cyrilin.receiver.R

class TranslationNavClickListener(private val owner: SurveyFragment, private val bundle: Bundle?) : View.OnClickListener {

    override fun onClick(v: View) {
        if (this.owner.navController != null) {
            this.owner.navController!!.navigateSafely(
                    R.id.action_SurveyFragment_to_translationFrag,
                    this.bundle
            )
        }
    }
}
