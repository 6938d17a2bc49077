/*
 * Context callback that pairs the question list with the session id, then shows the session-ended
 * dialog with that pair, a true flag and the update callback.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import survey.QuestionObject

class UpdatesRunOnUi(
    private val callback: NewUpdate?,
    private val fragment: UpdatesScreenFrag?,
    private val sessionId: String?,
    private val updatesView: List<QuestionObject?>?
) : (android.content.Context) -> Unit {
    override fun invoke(it: android.content.Context) {
        val params = Pair(updatesView, sessionId)
        UpdatesScreenFrag.showSessionEndedDialog(fragment, params, true, callback)
    }
}
