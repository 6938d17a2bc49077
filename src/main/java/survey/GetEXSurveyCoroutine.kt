package survey

import app.http.ProgressDialogHelper
import preferences.AppPrefs
import retrofit2.HttpException
import kotlinx.coroutines.CancellationException
import shared.SurveyApi

/**
 * Calls back once with the question list and survey id, or with two nulls when the response is
 * missing, unsuccessful or not 200, or the request or its handling fails before the callback ran.
 */
class GetEXSurveyCoroutine(val api: SurveyApi, val facilityId: String, val callback: (List<QuestionObject>?, String?) -> Unit, val questionHelper: ProgressDialogHelper) {

    suspend fun load() {
        var answered = false
        val callback = { questions: List<QuestionObject>?, surveyId: String? -> answered = true; this.callback(questions, surveyId) }
        try {
            val response = api
                .getSurveyQuestions(facilityId, "EX")
                ?.await()
            if (response != null) {
                if (response.isSuccessful()) {
                    when (response.code()) {
                        200 -> {
                            if (response.body() == null) {
                                callback(null, null)
                            } else {
                                val responseBody = response.body()
                                try {
                                    if (responseBody != null) {
                                        //save questions and submit the questions to the user
                                        val surveyId = responseBody.surveyId
                                        // A missing step counts as 0, so the first load starts
                                        // from the beginning.
                                        val lastExQuestionStep = AppPrefs.getInt("lastEXsurveyQuestion") ?: 0
                                        val populateExQuestions = responseBody.questions
                                        // Set to true by GetORSurveyCoroutine once any OR survey
                                        // was shown.
                                        val orSurveyPresented = AppPrefs.getBoolean("orSurveyPresented") ?: false

                                        //check if there is any OR surveys presented
                                        if (orSurveyPresented) {
                                            // After an OR survey was shown, the stored step is
                                            // neither read nor advanced.
                                            callback(ProgressDialogHelper.collectEnabledOnDay6(populateExQuestions), surveyId)
                                        } else {
                                            // The step passed in comes back with the next batch of
                                            // questions and the step to store.
                                            val pair = ProgressDialogHelper.findNextEnabledEntry(lastExQuestionStep, populateExQuestions)
                                            val questions = pair.first
                                            val nextStep = pair.second

                                            //check if second round started and retain it to the next time user is presented with questions
                                            if (questions != null && nextStep != null) {
                                                // A next step lower than the stored one means the
                                                // questions wrapped around. The flag is kept for the
                                                // next time questions are shown.
                                                if (nextStep < lastExQuestionStep) AppPrefs.putBoolean("SecondRoundEXQuestions", true)
                                                // Step and key are written in this argument order.
                                                AppPrefs.putString(nextStep.toString(), "lastEXsurveyQuestion")
                                            }

                                            callback(questions, surveyId)
                                        }
                                    }
                                } catch (e: HttpException) {
                                    // Swallowed: no callback for an HttpException at this point.
                                } catch (e: Throwable) {
                                    if (!answered) callback(null, null)
                                }
                            }
                        }
                        else -> {
                            callback(null, null)
                        }
                    }
                } else {
                    callback(null, null)
                }
            } else {
                callback(null, null)
            }
        } catch (e: HttpException) {
            if (!answered) callback(null, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            if (!answered) callback(null, null)
        }
    }
}
