package survey

import applications.ease.com.easereceiverapp.survey.SurveyFragment
import preferences.AppPrefs

class SurveyResultHandler(owner: SurveyFragment) : (HashMap<String, String>?) -> Unit {

    private val owner = owner

    /**
     * A non-null map means a connectivity problem and carries the dialog's message and title; null
     * means the submission went through.
     */
    override fun invoke(determiner: HashMap<String, String>?){
        if (determiner != null) {
            this.owner.hideProgress()
            // The dialog is posted to the UI thread because this may be invoked from a background
            // callback.
            this.owner.activity?.runOnUiThread(
                            ConnectivityDialogRunnable(
                                    this.owner,
                                    determiner
                            )
                    )
        } else if (this.owner.dischargeUser) {
            val tickCount = AppPrefs.getInt("rateQuestionMark") ?: 0
            // Once the stored count reaches 9 the rating prompt is skipped and the foundation page
            // loads without hiding progress here.
            if (tickCount >= 9) {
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
