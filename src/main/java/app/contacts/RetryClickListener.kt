/*
 * Routes a click by kind: kind 0 casts to SMSConfirmationFragment and calls
 * navigateToPreview(true), while any other kind casts to SurveyFragment and calls handleExit; a
 * mismatched fragment throws ClassCastException.
 */
package app.contacts

import android.view.View
import androidx.fragment.app.Fragment

class RetryClickListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> { // from SMSConfirmationFragment
                val frag = fragment as applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
                frag.navigateToPreview(true)
            }
            else -> { // from SurveyFragment
                val frag = fragment as applications.ease.com.easereceiverapp.survey.SurveyFragment
                frag.handleExit()
            }
        }
    }
}
