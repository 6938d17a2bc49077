/*
 * Handles a click for one of two pages, chosen by kind when the listener is built. With kind 0 it
 * hides the keyboard and then takes the first case that applies. If isErPatient() is true it shows
 * a welcome dialog. If the page did not come from updates it navigates to the invite-contacts
 * page. If contacts were added it asks for confirmation, and otherwise it proceeds directly. With
 * any other kind it proceeds to the update screen once every permission in the page's list is
 * granted, and otherwise asks Dexter for the audio permissions, with results going to a
 * MicrophonePermissionListener.
 */
package app.contacts

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.errorui.DelegatingClickListener
import app.errorui.DismissDialogListener
import app.errorui.hideKeyboard
import app.errorui.navigateSafely
import app.onboarding.MicrophonePermissionListener
import app.welcome.WelcomeDialogFragment
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment
import applications.ease.com.easereceiverapp.videoConference.onboarding.MicrophonePermissionFragment
import com.cyrilin.receiver.R
import com.karumi.dexter.Dexter

/**
 * When kind is 0, fragment must be an AddContactFragment. Any other value expects a
 * MicrophonePermissionFragment.
 */
class AddContactClickListener(val fragment: Fragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if kind is 0 but the constructor got some
                // other fragment type.
                val addContactFragment = fragment as AddContactFragment
                addContactFragment.hideKeyboard()
                if (addContactFragment.isErPatient()) {
                    // With no activity or no fragment manager the transaction is null, so the
                    // dialog is built but never shown.
                    val transaction = addContactFragment.activity?.supportFragmentManager?.beginTransaction()
                    val welcomeDialog = WelcomeDialogFragment()
                    // The dialog keeps this page as hostFragment.
                    welcomeDialog.hostFragment = addContactFragment
                    transaction?.let {
                        welcomeDialog.show(transaction, "WelcomeToEASEID")
                    }
                } else if (!addContactFragment.isSourceUpdates) {
                    addContactFragment.navController?.navigateSafely(R.id.action_addContactFrag_to_inviteContactsFrag)

                } else {
                    // Leaving is only confirmed when contacts were added; with an empty list
                    // proceed() runs at once and no dialog appears.
                    if (addContactFragment.addedContacts.size > 0) {
                        addContactFragment.activity?.apply {
                            val dialogMsg = addContactFragment.getString(R.string.confirm_contacts_undo_message)
                            val backToFrag = addContactFragment.getString(R.string.back_to_terms_frag)
                            val confirmTitle = addContactFragment.getString(R.string.confirmSMS)
                            val dialogTitle = addContactFragment.getString(R.string.confirm_contacts_undo_title)
                            val proceedOnConfirm = AddContactDialogCallback(addContactFragment)
                            // The dialog is not cancelable, so only its buttons close it: the
                            // positive one calls proceed() through AddContactDialogCallback, and
                            // the negative one just dismisses it.
                            AlertDialog.Builder(this)
                                    .setMessage(dialogMsg)
                                    .setCancelable(false)
                                    .setPositiveButton(confirmTitle, DelegatingClickListener(proceedOnConfirm))
                                    .setNegativeButton(backToFrag, DismissDialogListener())
                                    .create()
                                    .apply {
                                        setTitle(dialogTitle)
                                        show()
                                    }
                        }
                    } else {
                        addContactFragment.proceed()
                    }
                }
            }

            else -> {
                val fragment = fragment as MicrophonePermissionFragment
                    // With no context, hasPermissions falls back to false; with an empty
                    // permissions list, all() returns true and the page proceeds without any
                    // check.
                    val hasPermissions = fragment.context?.let { context ->
                        fragment.permissions.all {
                            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
                        }
                    } ?: false
                        if (hasPermissions) {
                            fragment.proceedToUpdateScreen()
                        } else {
                            //request microphone permissions
                                Dexter.withContext(fragment.context)
                                        .withPermissions(Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.MODIFY_AUDIO_SETTINGS)
                                        .withListener(MicrophonePermissionListener(fragment))
                                        .check()
                        }

            }
        }
    }


}
