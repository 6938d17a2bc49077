/*
 * Receives survey questions and their id. A non-empty list goes into a Bundle with the current
 * update, and UiActionRunnable kind 0 then navigates to the survey fragment on the UI thread.
 * Unlike SurveyLaunchAction, this treats an empty list like null.
 */
package app.velrivo.async

import android.os.Bundle
import android.os.Parcelable
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.updates.UpdatesManager
import survey.QuestionObject

    class SurveyLaunchFunction(
        private val mainFrag: UpdatesScreenFrag,
        private val messageReceivedObject: NewUpdate?) :
        Function2<List<QuestionObject>?, String?, Unit>
    {
        override fun invoke(questions: List<QuestionObject>?, surveyQuestionsId: String?) {
            if(questions != null && questions.size > 0){
                val bundle = Bundle()
                bundle.putString("survey_questions_id", surveyQuestionsId)
                bundle.putParcelable("update", mainFrag.currentUpdate)
                bundle.putParcelableArrayList("SURVEYQUESTIONS", questions as java.util.ArrayList<out Parcelable>?)
                mainFrag.activity?.runOnUiThread(UiActionRunnable(0, mainFrag, bundle))
            } else {
                // With no questions, the update is removed and isInForeground cleared right on the
                // calling thread, not the UI thread.
                UpdatesManager.UpdateRemover.removeUpdate(messageReceivedObject)
                MyApplication.isInForeground = false
            }
        }
    }
