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
    builderMethod: ProgressDialogHelper
) {
    // Every non-200 response, missing body or failure reports (null, null) to the callback, once.
    suspend fun fetch() {
        var answered = false
        val callbackMethod = { questions: List<QuestionObject>?, surveyId: String? -> answered = true; callbackMethod(questions, surveyId) }
        try {
            val response = apiService.getSurveyQuestions(
                    facId,
                    "EX"
            )?.await()
            var successfulCall = (response?.isSuccessful() == true)
            successfulCall = (successfulCall && response?.code() == 200)
            if (!successfulCall) {
                // A 404 is currently handled the same as any other failure.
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
            // Defaults when unset: last question 0, both round flags false, so the first round is
            // built.
            val getLastQuestion = AppPrefs.getInt("lastEXsurveyQuestion") ?: 0
            val streamline = AppPrefs.getBoolean("SecondRoundEXQuestions") ?: false
            val isPresented = AppPrefs.getBoolean("orSurveyPresented") ?: false
            val activeQuestions = mutableListOf<QuestionObject>()
            // Only questions with active set to true are kept; null counts as inactive.
            for (q in questions) {
                if (q.active == true) {
                    activeQuestions.add(q)
                }
            }
            questions = activeQuestions
            // Either flag sends the active list to the second-round builder instead of the first.
            if (isPresented || streamline) {
                /**
                 * If the OR Survey has been presented before, or the second-round flag is set,
                 * build the second round from the active survey questions
                 **/
                var questionList = ProgressDialogHelper.collectEnabledOnDay6(questions)
                callbackMethod.invoke(questionList, surveyId)
            } else {
                callbackMethod.invoke(
                        ProgressDialogHelper.collectEnabledAfterDay(getLastQuestion, ArrayList(questions)),
                        surveyId
                )
            }
        } catch (e: HttpException) {
            val loader = e.toString()
            if (!answered) callbackMethod.invoke(null, null)
        } catch (ce: CancellationException) {
            throw ce
        } catch (ce: Throwable) {
            val result = ce.toString()
            if (!answered) callbackMethod.invoke(null, null)
        }
    }
    fetch()
}
