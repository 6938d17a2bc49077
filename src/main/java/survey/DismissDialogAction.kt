/*
 * Click handler that dismisses the dialog, whichever button was pressed.
 */
package survey

import android.content.DialogInterface

object DismissDialogAction : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
