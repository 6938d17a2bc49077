/*
 * Handles the outcome of a survey step. A non-null error map hides progress and posts a
 * connectivity dialog built from that map to the UI thread; if the fragment has no activity, no
 * dialog appears. With no error, a discharging user goes either to the foundation page or to the
 * rating prompt, depending on the stored rating. Any other user just finishes the survey.
 */
package survey

import applications.ease.com.easereceiverapp.survey.SurveyFragment
import preferences.AppPrefs

class SurveyResultHandler(private val owner: SurveyFragment) : (HashMap<String, String>?) -> Unit {

    override fun invoke(errorDetails: HashMap<String, String>?){
        if (errorDetails != null) {
            this.owner.hideProgress()
            this.owner.activity?.runOnUiThread(
                            ConnectivityDialogRunnable(
                                    this.owner,
                                    errorDetails
                            )
                    )
        } else if (this.owner.dischargeUser) {
            val appRating = AppPrefs.getInt("rateQuestionMark") ?: 0
            // With a stored rating of 9 or more the rating prompt is skipped and the foundation page
            // loads without hiding progress here.
            if (appRating >= 9) {
                this.owner.getFoundationPage(false)
            } else {
                this.owner.hideProgress()
                this.owner.finishWithRatingPrompt()
            }
        } else {
            this.owner.hideProgress()
            this.owner.finishSurvey()
        }
    }
}
