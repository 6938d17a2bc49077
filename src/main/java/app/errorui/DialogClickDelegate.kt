/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener and passes it the non-null dialog and
 * the clicked button index.
 */
package app.errorui

import android.content.DialogInterface

class DialogClickDelegate(
    val clickHandler: (DialogInterface, Int) -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        clickHandler(dialog!!, which)
    }
}
