/*
 * Dialog button handler that removes the given update through UpdatesManager, clears the app's
 * foreground flag, then dismisses the dialog, in that order.
 */
package app.velrivo.async

import android.content.DialogInterface
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import app.updates.UpdatesManager

class ClearPendingDialog(
    private val callback: NewUpdate?
) : (DialogInterface, Int) -> Unit {

    override fun invoke(di: DialogInterface, which: Int) {

        UpdatesManager.UpdateRemover.removeUpdate(callback)
        MyApplication.isInForeground = false
        di.dismiss()
    }
}
