package requests

import android.content.Context
import android.os.Parcelable
import app.http.ProgressDialogHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import session.SessionStore
import survey.GetEXSurveyCoroutine
import survey.GetORSurveyCoroutine
import survey.QuestionObject
import survey.dischargeSurveyCoroutine

/**
 * The survey fetches of the updates screen, for the signed-in procedure. Each calls back with the
 * questions and the survey id, or with null when no survey could be had.
 */
private fun surveyCallback(callback: (Pair<ArrayList<Parcelable>, String>?) -> Unit): (List<QuestionObject>?, String?) -> Unit =
    { questions, surveyId -> callback(questions?.let { Pair(ArrayList<Parcelable>(it), surveyId ?: "") }) }

/** The OR survey, when the operation has ended. */
fun fetchSurveyQuestions(context: Context?, callback: (Pair<ArrayList<Parcelable>, String>?) -> Unit) {
    // GlobalScope ties the fetch to no lifecycle, so leaving the screen does not cancel it.
    GlobalScope.launch {
        // The API is built and the request made on a Default-dispatcher thread, not the caller's.
        GetORSurveyCoroutine(ApiClient.procedureApi(), SessionStore.getProcedureId(), surveyCallback(callback)).load()
    }
}

/** The next questions of the EX survey, on discharge. */
fun fetchDischargeSurvey(context: Context?, type: String, callback: (Pair<ArrayList<Parcelable>, String>?) -> Unit, helper: ProgressDialogHelper) {
    GlobalScope.launch {
        GetEXSurveyCoroutine(ApiClient.procedureApi(), SessionStore.getProcedureId(), surveyCallback(callback), helper).load()
    }
}

/** The remaining questions of the EX survey, when the session closes. */
fun fetchClosingSurvey(context: Context?, callback: (Pair<ArrayList<Parcelable>, String>?) -> Unit, helper: ProgressDialogHelper) {
    GlobalScope.launch {
        // Only the closing survey also sends the session token. The other two fetches send just
        // the procedure id.
        dischargeSurveyCoroutine(ApiClient.procedureApi(), SessionStore.getToken(), SessionStore.getProcedureId(), surveyCallback(callback), helper)
    }
}
