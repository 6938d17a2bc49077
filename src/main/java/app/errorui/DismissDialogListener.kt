/*
 * Button handler that only dismisses its dialog; a null dialog is ignored.
 */
package app.errorui

import android.content.DialogInterface

class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
