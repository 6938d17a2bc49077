/*
 * Records the clicked item index in the shared Ref.IntRef, where DeviceSelectionListener reads it
 * on confirm.
 */
package app.conference.speakers

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class SelectedDeviceListener(private val selectedIndexRef: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        selectedIndexRef.element = which
    }
}
