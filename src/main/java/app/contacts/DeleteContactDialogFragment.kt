/*
 * Builds a confirmation dialog naming the contact passed as a parcelable argument. Delete hands
 * that contact to callback's onContactChosen, and Cancel only closes the dialog.
 */
package app.contacts

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.errorui.DismissDialogListener
import com.cyrilin.receiver.R
import dialogs.ContactChosenListener

/** Confirms deleting the contact in DELETED_CONTACT_NUM_ARG and hands it to callback. */
class DeleteContactDialogFragment : DialogFragment() {
    /**
     * Assigned by the owner after creating the fragment; while it is null, Delete only closes the
     * dialog.
     */
    var callback: ContactChosenListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contact = arguments?.getParcelable<ContactPhone>("DELETED_CONTACT_NUM_ARG")
        // Same label rule as the selected strip: the name, or the formatted number when the name
        // is null or empty.
        val label = if (contact?.name.isNullOrEmpty()) contact?.formattedNumber else contact?.name
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.confirm_delete_contact_title)
            .setMessage(getString(R.string.confirm_delete_contact_message, label))
            .setPositiveButton(R.string.delete_contact) { _, _ -> callback?.onContactChosen(contact) }
            .setNegativeButton(R.string.cancel, DismissDialogListener())
            .create()
    }
}
