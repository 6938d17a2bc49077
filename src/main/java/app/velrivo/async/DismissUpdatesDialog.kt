/*
 * Dialog click handler that dismisses the dialog and then hands the stored callback to the
 * fragment's video conference status check.
 */
package app.velrivo.async

import android.content.DialogInterface
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class DismissUpdatesDialog(
    private val fragment: UpdatesScreenFrag?,
    private val callback: NewUpdate?
) : (DialogInterface?, Int) -> Unit {
    override fun invoke(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        fragment!!.checkVideoConferenceStatus(callback)
    }
}
