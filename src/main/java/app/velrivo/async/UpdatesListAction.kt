package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import model.UpdateEntry
import qb.c_2

class UpdatesListAction(
    private val fragment: UpdatesScreenFrag?,
    private val callback: UpdateEvent?
) : (List<UpdateEntry?>?, String?) -> Unit {
    override fun invoke(updatesView: List<UpdateEntry?>?, sessionId: String?) {
        // An empty or null list does nothing at all, so no survey navigation happens.
        if (updatesView != null && updatesView.size > 0) {
            val fragment = fragment
            // Throws if the fragment is null; a detached fragment with no context is silently
            // skipped.
            fragment!!.context?.let { context ->
                c_2.c(
                    context, NavigateToSurveyAction(
                        callback, fragment, sessionId, updatesView
                    )
                )
            }
        }
    }
}
