/*
 * Context callback that shows the updates screen's session-ended dialog with no parameters, a
 * false flag and no callback.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class ShowUpdatesFailure(private val fragment: UpdatesScreenFrag?) : (android.content.Context) -> Unit {
    override fun invoke(it: android.content.Context) {
        UpdatesScreenFrag.showSessionEndedDialog(fragment, null, false, null)
    }
}
