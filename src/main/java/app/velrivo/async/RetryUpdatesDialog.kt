/*
 * Dialog click handler that dismisses the dialog and runs the fragment's video conference status
 * check again with the stored callback.
 */
package app.velrivo.async

import android.content.DialogInterface
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class RetryUpdatesDialog(
    private val fragment: UpdatesScreenFrag?,
    private val callback: NewUpdate?
) : (DialogInterface?, Int) -> Unit {
    override fun invoke(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        fragment!!.checkVideoConferenceStatus(callback)
    }
}
