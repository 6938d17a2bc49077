/*
 * Fetches the facility's "EX" survey questions and passes the callback either a filtered question
 * list with the survey id, or (null, null). The nested fetch keeps only questions whose active
 * flag is true. It then reads stored preferences to choose the question set. When the OR survey
 * was presented or the second-round flag is set, ProgressDialogHelper.collectEnabledOnDay6 selects
 * from the active questions. Otherwise collectEnabledAfterDay uses the stored last question
 * number. Cancellation is rethrown, so a cancelled coroutine ends without a callback.
 */
package survey

import app.http.ProgressDialogHelper
import preferences.AppPrefs
import shared.ProcedureApi
import retrofit2.HttpException
import kotlinx.coroutines.CancellationException

suspend fun dischargeSurveyCoroutine(
    apiService: ProcedureApi,
    authToken: String,
    facId: String,
    callbackMethod: (List<QuestionObject>?, String?) -> Unit,
    questionHelper: ProgressDialogHelper
) {
    // Every non-200 response, missing body or failure reports (null, null) to the callback, once.
    suspend fun fetch() {
        var answered = false
        // Wraps the callback so the catch blocks can tell whether it already ran; if the callback
        // itself throws, it is not called a second time.
        val callbackMethod = { questions: List<QuestionObject>?, surveyId: String? -> answered = true; callbackMethod(questions, surveyId) }
        try {
            val response = apiService.getSurveyQuestions(
                    facId,
                    "EX"
            )?.await()
            // Success needs a response that reports success and has status exactly 200, so a 201
            // or 204, for example, goes down the failure path.
            var successfulCall = (response?.isSuccessful() == true)
            successfulCall = (successfulCall && response?.code() == 200)
            if (!successfulCall) {
                if (response?.isSuccessful() == false && response.code() == 404) {
                    callbackMethod.invoke(null, null)
                    return
                }
                callbackMethod.invoke(null, null)
                return
            }
            val body = response?.body() ?: run {
                callbackMethod.invoke(null, null)
                return
            }
            val surveyId = body.surveyId
            var questions = body.questions
            // Missing preferences default to question 0 and both flags false, which leads to the
            // first-round branch.
            val lastQuestion = AppPrefs.getInt("lastEXsurveyQuestion") ?: 0
            val secondRound = AppPrefs.getBoolean("SecondRoundEXQuestions") ?: false
            val orSurveyPresented = AppPrefs.getBoolean("orSurveyPresented") ?: false
            val activeQuestions = mutableListOf<QuestionObject>()
            for (question in questions) {
                if (question.active == true) {
                    activeQuestions.add(question)
                }
            }
            questions = activeQuestions
            if (orSurveyPresented || secondRound) {
                /**
                 * If the OR Survey has been presented before, or the second-round flag is set,
                 * build the second round from the active survey questions
                 **/
                var questionList = ProgressDialogHelper.collectEnabledOnDay6(questions)
                callbackMethod.invoke(questionList, surveyId)
            } else {
                callbackMethod.invoke(
                        ProgressDialogHelper.collectEnabledAfterDay(lastQuestion, ArrayList(questions)),
                        surveyId
                )
            }
        } catch (e: HttpException) {
            if (!answered) callbackMethod.invoke(null, null)
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Throwable) {
            if (!answered) callbackMethod.invoke(null, null)
        }
    }
    fetch()
}
