/*
 * Handles a submit click for one of two fragments chosen by kind: kind 0 calls proceed on an
 * SMSConfirmationFragment, and any other kind treats the fragment as a SurveyFragment. For a
 * survey, it checks that question 1 is answered when shown and stores that answer as a number in
 * preferences. It then builds one answer object per shown question with a non-empty answer and
 * submits them with the procedure id in a coroutine whose result goes to SurveyResultHandler. A
 * mismatched fragment type throws ClassCastException, and an unanswered first question shows a
 * missing-answer dialog instead.
 */
package app.contacts

import android.view.View
import androidx.fragment.app.Fragment
import app.velrivo.async.DispatchRunnable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import preferences.AppPrefs
import session.SessionStore
import shared.ApiException
import survey.MissingAnswerDialogRunnable
import survey.SurveyAllAnswersObject
import survey.SurveyAnswerObject
import survey.SurveyResultHandler
import survey.SubmitSurveyCoroutine
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class SurveyOrSmsSubmitListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> { // from SMSConfirmationFragment
                val frag = fragment as applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
                frag.proceed()
            }
            else -> { // from SurveyFragment
                val frag = fragment as applications.ease.com.easereceiverapp.survey.SurveyFragment
                val display = frag.shownQuestions
                var allAnswered = true
                val answers = frag.answers
                // Only question 1 is required, and only when a shown question has displayOrder 1;
                // the loop stops at the first failure.
                for (item in display) {
                    val displayOrder = item.displayOrder
                    if (displayOrder == 1 && answers.question1.isEmpty()) {
                        allAnswered = false
                        break
                    }
                }
                if (allAnswered) {
                    val firstAnswer = answers.question1
                    // question1 must parse as an Int here, otherwise toInt throws
                    // NumberFormatException; an answer of "04" is stored as "4".
                    if (firstAnswer.isNotEmpty()) AppPrefs.putString(firstAnswer.toInt().toString(), "rateQuestionMark")
                    if (frag.progressHud != null) {
                        // DispatchRunnable with kind 1 is posted to the UI thread only when a
                        // progress HUD exists and the fragment still has an activity.
                        frag.activity?.runOnUiThread(DispatchRunnable(fragment, 1))
                    }
                    val answerObjectList = mutableListOf<SurveyAnswerObject>()
                    // Display orders map to question1 through question6, and other orders or empty
                    // answers add nothing. For shown orders 1, 3 and 7 with question1 "4" and
                    // question3 "", the list holds only the order-1 question's id with "4".
                    for (item in display) {
                        val displayOrder = item.displayOrder
                        val questionId = item.questionId
                        if (displayOrder == 1 && answers.question1.isNotEmpty()) {
                            val answer = SurveyAnswerObject(questionId, answers.question1)
                            answerObjectList.add(answer)
                        } else if (displayOrder == 2 && answers.question2.isNotEmpty()) {
                            val answer = SurveyAnswerObject(questionId, answers.question2)
                            answerObjectList.add(answer)
                        } else if (displayOrder == 3 && answers.question3.isNotEmpty()) {
                            val answer = SurveyAnswerObject(questionId, answers.question3)
                            answerObjectList.add(answer)
                        } else if (displayOrder == 4 && answers.question4.isNotEmpty()) {
                            val answer = SurveyAnswerObject(questionId, answers.question4)
                            answerObjectList.add(answer)
                        } else if (displayOrder == 5 && answers.question5.isNotEmpty()) {
                            val answer = SurveyAnswerObject(questionId, answers.question5)
                            answerObjectList.add(answer)
                        } else if (displayOrder == 6 && answers.question6.isNotEmpty()) {
                            val answer = SurveyAnswerObject(questionId, answers.question6)
                            answerObjectList.add(answer)
                        }
                    }
                    val procedureId = SessionStore.getProcedureId()
                    val surveyAnswers = SurveyAllAnswersObject(procedureId, frag.surveyQuestionsId, answerObjectList)
                    val messageHandler = SurveyResultHandler(frag)
                    val api = ApiClient.procedureApi()
                    val procId = SessionStore.getProcedureId()
                    try {
                        // GlobalScope ties the submission to no lifecycle, so it keeps running if
                        // the fragment is destroyed.
                        GlobalScope.launch {
                            SubmitSurveyCoroutine(api, procId, surveyAnswers, messageHandler).submit()
                        }
                    } catch (e: Exception) {
                        // Timeout, connection and API exceptions get the localized no-connectivity
                        // title and message, each empty if no application instance exists;
                        // anything else gets a fixed generic error.
                        if (e is ApiException
                            || e is SocketTimeoutException
                            || e is TimeoutException
                            || e is ConnectException
                        ) {
                            val connTitle: String = applications.ease.com.easereceiverapp.utilsclasses.MyApplication.instance?.getString(com.cyrilin.receiver.R.string.no_connectivity_detected_title) ?: ""
                            var connMessage: String? = ""
                            connMessage = applications.ease.com.easereceiverapp.utilsclasses.MyApplication.instance?.getString(com.cyrilin.receiver.R.string.no_connectivity_detected_msg) ?: ""
                            messageHandler.invoke(
                                hashMapOf("title" to connTitle, "message" to connMessage)
                            )
                        } else {
                            messageHandler.invoke(hashMapOf("title" to "Error", "message" to "Invalid Response error"))
                        }
                    }
                } else {
                    val activity = frag.activity
                    // With no activity the fragment is detached and no dialog is shown.
                    if (activity != null) {
                        activity.runOnUiThread(MissingAnswerDialogRunnable(activity, frag))
                    }
                }
            }
        }
    }
}
