/*
 * Receives survey questions and their id. A non-null list, even an empty one, is packed into a
 * Bundle marked to discharge the user afterward and dispatched on the UI thread through
 * SwitchDispatchRunnable. A null list instead shows the session-ended dialog via
 * UpdatesScreenRunnable.
 */
package app.velrivo.async

import android.os.Bundle
import android.os.Parcelable
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import survey.QuestionObject

    class SurveyLaunchAction(
        private val mainFrag: UpdatesScreenFrag,
        private val messageReceivedObject: NewUpdate?) :
            Function2<List<QuestionObject>?, String?, Unit>
    {
        override fun invoke(questions: List<QuestionObject>?, surveyQuestionsId: String?) {
            if (questions != null) {
                val bundle = Bundle()
                bundle.putString("survey_questions_id", surveyQuestionsId)
                // The cast requires an actual ArrayList.
                bundle.putParcelableArrayList("SURVEYQUESTIONS", questions as java.util.ArrayList<out Parcelable>?)
                bundle.putBoolean("dischargeUserAfterSurveyBundleKey", true)
                mainFrag.activity?.runOnUiThread(SwitchDispatchRunnable(mainFrag, 0, bundle, messageReceivedObject))
            } else {
                mainFrag.activity?.runOnUiThread(UpdatesScreenRunnable(mainFrag))
            }
        }
    }
