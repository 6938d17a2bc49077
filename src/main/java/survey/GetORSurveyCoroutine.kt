package survey

import preferences.AppPrefs
import retrofit2.HttpException
import kotlinx.coroutines.CancellationException
import shared.SurveyApi

/**
 * Calls back with the active OR questions and the survey id, or with two nulls on a missing,
 * unsuccessful or non-200 response, or when the request or its handling fails before the callback
 * ran.
 */
class GetORSurveyCoroutine(val api: SurveyApi, val facilityId: String, val callback: (List<QuestionObject>?, String?) -> Unit) {

    suspend fun load() {
        var answered = false
        val callback = { questions: List<QuestionObject>?, surveyId: String? -> answered = true; this.callback(questions, surveyId) }
        try {
            val response = api
                .getSurveyQuestions(facilityId, "OR")
                ?.await()
            if (response != null) {
                if (response.isSuccessful()) {
                    when (response.code()) {
                        200 -> {

                            var saveOpenSurvey :List<QuestionObject>? = null
                            // Starts as an empty string, but a null body returns before this value
                            // is ever sent.
                            var surveyId: String? = ""

                            if (response.body() == null) {
                                callback(null, null)
                            } else {
                                val responseBody = response.body()
                                try {
                                    if (responseBody != null) {
                                        //save questions and submit the questions to the user
                                        surveyId = responseBody.surveyId
                                        val openSurveyQuestions = responseBody.questions
                                        // A question whose active is null or false is dropped, so
                                        // the list can come back empty.
                                        saveOpenSurvey = openSurveyQuestions.filter { it.active == true }

                                        /**
                                         * Let this method call once when the user has been presented with open responses once.
                                         * this value will be used to check if the user has been presented with any OR survey responses
                                         * [ even if the responses to the open responses have been answered or not it doesnt matter ]
                                         */
                                        AppPrefs.putBoolean("orSurveyPresented", true)
                                    }
                                    // This runs after the flag is written, so an EX load started
                                    // from inside the callback already sees that an OR survey was
                                    // shown.
                                    callback(saveOpenSurvey, surveyId)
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
