/*
 * Adapts a two-argument Kotlin function into a dialog click listener; a null dialog fails the `!!`
 * assertion.
 */
package app.errorui

import android.content.DialogInterface

class ActionClickListener(private val action: (DialogInterface, Int) -> Unit) :
        DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        action.invoke(dialogInterface!!, which)
    }
}
