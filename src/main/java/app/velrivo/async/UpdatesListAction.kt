/*
 * Callback that, given a non-empty question list, posts a NavigateToSurveyAction to the UI thread
 * through the fragment's context, carrying the callback, fragment, survey id and questions.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import survey.QuestionObject
import org.jetbrains.anko.runOnUiThread

class UpdatesListAction(
    private val fragment: UpdatesScreenFrag?,
    private val callback: NewUpdate?
) : (List<QuestionObject>?, String?) -> Unit {
    override fun invoke(questions: List<QuestionObject>?, surveyQuestionsId: String?) {
        // A null or empty list does nothing, and so does a fragment without a context.
        if (questions != null && questions.size > 0) {
            fragment!!.context?.let { context ->
                context.runOnUiThread(
                    NavigateToSurveyAction(
                        callback, fragment, surveyQuestionsId, questions
                    )
                )
            }
        }
    }
}
