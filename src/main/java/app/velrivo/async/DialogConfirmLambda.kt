/*
 * Dialog button callback that ignores the dialog and button and has the updates screen register
 * its update receiver.
 */
package app.velrivo.async

import android.content.DialogInterface
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class DialogConfirmLambda(private val fragment: UpdatesScreenFrag) : (android.content.DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        fragment.registerUpdateReceiver()
    }
}
