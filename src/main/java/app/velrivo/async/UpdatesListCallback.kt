/*
 * Callback that passes the fragment's context and a UI step to c_2.c. The step is UpdatesRunOnUi
 * when the list is non-empty and a session id is present, and ShowUpdatesFailure otherwise.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import survey.QuestionObject
import org.jetbrains.anko.runOnUiThread

class UpdatesListCallback(
    private val fragment: UpdatesScreenFrag?,
    private val callback: NewUpdate?
) : (List<QuestionObject?>?, String?) -> Unit {
    override fun invoke(updatesResponse: List<QuestionObject?>?, sessionId: String?) {
        val fragment = fragment

        if (updatesResponse != null && updatesResponse.size > 0 && sessionId != null) {
            fragment!!.context?.let {
                c_2.c(
                    it, UpdatesRunOnUi(
                        callback, fragment, sessionId, updatesResponse
                    )
                )
            }
            // Returning here keeps the failure step from also running after the success step.
            return
        }

        fragment!!.context?.let {
            c_2.c(it, ShowUpdatesFailure(fragment))
        }
    }
}
