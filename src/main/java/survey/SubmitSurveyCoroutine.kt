/*
 * Sends a facility's survey answers through the API and turns the outcome into a single callback
 * for display: null when the server accepts them, otherwise a small title/message map. The suspend
 * submit awaits the call, sorts the response by status code, and maps thrown network errors to
 * localized connectivity strings. All calls go through a local wrapper whose answered flag lets
 * the catch block tell whether a reply was already given.
 */
package survey

import com.cyrilin.receiver.R
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import kotlinx.coroutines.CancellationException
import shared.ApiException
import shared.SurveyApi
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

/**
 * The callback gets null on a 200 response. Any other outcome, including a thrown exception,
 * produces a map holding "title" and "message". Cancellation goes on to the caller, and a failure
 * of the callback itself is not answered a second time.
 */
class SubmitSurveyCoroutine(val api: SurveyApi, val facilityId: String, val request: SurveyAllAnswersObject, val callback: (HashMap<String, String>?) -> Unit) {

    suspend fun submit() {
        var answered = false
        // Shadows the constructor property, so every callback call below sets answered first;
        // this.callback still reaches the property.
        val callback = { result: HashMap<String, String>? -> answered = true; this.callback(result) }
        try {
            // The safe call means a null call object from submitSurvey gives a null response,
            // which is reported at the else branch further down.
            val response = api
                .submitSurvey(facilityId, request)
                ?.await()
            // Stays null on the 200 path; every other branch builds its own fresh map.
            var result: HashMap<String, String>? = null
            if (response != null) {
                if (response.isSuccessful()) {
                    when (response.code()) {
                        // isSuccessful is true for any 2xx code, so a 204, for example, lands in
                        // the else branch and is reported as "Invalid Response error".
                        200 -> callback(null)
                        else -> {
                            result = HashMap<String, String>()
                            result["title"] = "Error"
                            result["message"] = "Invalid Response error"
                            callback(result)
                        }
                    }
                } else {
                    // The && binds tighter than ||, so this reads as (not successful and 404) or
                    // 401. In this branch response.isSuccessful is already false, so the test is
                    // just 404 or 401.
                    if (!response.isSuccessful && response.code() == 404 || response.code() == 401  ) {
                        // For example, 401 or 404 gives "Failed Request error", while 500 falls to
                        // the next branch as "Invalid Response error".
                        result = HashMap<String, String>()
                        val error = "Failed Request error"
                        result["title"] = "Error"
                        result["message"] = error
                        callback(result)
                    } else {
                        result = HashMap<String, String>()
                        result["title"] = "Error"
                        result["message"] = "Invalid Response error"
                        callback(result)
                    }
                }
            } else {
                result = HashMap<String, String>()
                result["title"] = "Error"
                result["message"] = "Invalid Response error"
                callback(result)
            }
        } catch (e: CancellationException) {
            // This catch must stay ahead of the Throwable catch, or cancelling the coroutine would
            // be turned into an error map.
            throw e
        } catch (e: Throwable) {
            if (answered) return
            when (e) {
                is ApiException, is SocketTimeoutException, is TimeoutException, is ConnectException -> {
                    val result = HashMap<String, String>()
                    // Both strings come from app resources and become empty when
                    // MyApplication.instance is null.
                    val title = if (MyApplication.isInForeground) {
                        MyApplication.instance?.getString(R.string.no_connectivity_detected_title) ?: ""
                    } else {
                        MyApplication.instance?.getString(R.string.no_connectivity_detected_title) ?: ""
                    }
                    val message = if (MyApplication.isInForeground) {
                        MyApplication.instance?.getString(R.string.no_connectivity_detected_msg) ?: ""
                    } else {
                        MyApplication.instance?.getString(R.string.no_connectivity_detected_msg) ?: ""
                    }
                    result["title"] = title
                    result["message"] = message
                    callback(result)
                }
                else -> {
                    // Any other exception, including one thrown while building a result, gets the
                    // generic error text.
                    val result = HashMap<String, String>()
                    val error = "Invalid Response error"
                    result["title"] = "Error"
                    result["message"] = error
                    callback(result)
                }
            }
        }
    }

}
