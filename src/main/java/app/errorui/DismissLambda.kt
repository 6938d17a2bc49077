/*
 * Stateless singleton click function that only dismisses the dialog, whatever button was pressed.
 */
package app.errorui

import android.content.DialogInterface

object DismissLambda : (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
