/*
 * Closes the clicked dialog and then calls the given no-argument callback, ignoring which button
 * fired.
 */
package app.errorui

import android.content.DialogInterface

class DismissCallbackOnlyLambda(private val onDismiss: () -> Unit): (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss(); onDismiss() }
}
