/*
 * Dialog whose message is the string passed as an argument. Confirm calls the listener's
 * proceedToConfirmation, and Edit only closes the dialog so the number can be corrected.
 */
package app.invite.tasks

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.errorui.DismissDialogListener
import com.cyrilin.receiver.R

/** Asks the registering user to check the phone number (argument PHONE_NUMBER_CONFIRMATION). */
class ConfirmPhoneNumberFragment : DialogFragment() {

    /**
     * Set by the owner after creation; while it is null, Confirm only closes the dialog.
     */
    var phoneNumberConfirmedListener: PhoneNumberConfirmedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.confirm_phone_number_title)
            .setMessage(arguments?.getString("PHONE_NUMBER_CONFIRMATION"))
            .setPositiveButton(R.string.confirm) { _, _ -> phoneNumberConfirmedListener?.proceedToConfirmation() }
            .setNegativeButton(R.string.edit, DismissDialogListener())
            .create()
}
