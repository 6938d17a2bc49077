/*
 * Handles a click in one of two modes chosen by type, and casts the given fragment to the class
 * that mode expects, so a mismatched pair fails with ClassCastException. Type 0 opens the system
 * app-details settings screen for a fixed package. If starting that screen throws, it shows an
 * error alert instead. Every other type navigates to the updated-received screen with the dialog
 * fragment's own arguments, then dismisses that dialog.
 */
package app.contacts

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.errorui.DismissDialogListener
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.invitecontacts.ContactSettingsFrag
import applications.ease.com.easereceiverapp.velrivo.ViewUpdateDialogFrag
import com.cyrilin.receiver.R

/**
 * Click listener with two uses:
 * - type 0: opens the system app-settings screen from the contact-settings
 *   screen, showing an error dialog if that fails.
 * - any other type: opens the received update and dismisses the update dialog.
 */
class DialogClickListener(private val fragment: Fragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val settingsFragment = fragment as ContactSettingsFrag
                try {
                    // The "package:" URI names which app's details screen the system opens.
                    settingsFragment.startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.cyrilin.receiver")))
                } catch (e: Exception) {
                    // The failure is reported only through the dialog below.
                    val activity = settingsFragment.activity
                    // Without an attached activity there is no context for the alert, so the
                    // failure goes unreported.
                    if (activity != null) {
                        val alertDialogBuilder = AlertDialog.Builder(activity)
                        val message = settingsFragment.getString(R.string.unable_to_open_settings)
                        val okBtn = settingsFragment.getString(R.string.ok_invitation_string)
                        val errorStr = settingsFragment.getString(R.string.error)
                        // Not cancelable, so the user can only leave the alert through its OK
                        // button.
                        alertDialogBuilder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(okBtn, DismissDialogListener())
                        val alert = alertDialogBuilder.create()
                        alert.setTitle(errorStr)
                        alert.show()
                    }

                }


            }
            else -> {
                val dialogFrag = fragment as ViewUpdateDialogFrag
                val navController = dialogFrag.navController

                if (navController != null) {
                    // Navigation is skipped when there is no controller, but the dialog below is
                    // still dismissed.
                    navController.navigateSafely(R.id.action_updatesScreenFrag_to_updatedReceivedFrag, dialogFrag.arguments)
                }

                dialogFrag.dialog?.dismiss()
            }
        }

    }

}
