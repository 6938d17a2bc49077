/*
 * Handles the consent button on the SMS confirmation page when kind is 0, and a checkbox toggle on
 * the patient registration page for any other kind. With kind 0 nothing is sent until the agree
 * box is checked, and an unchecked box brings up a non-cancelable error dialog. In
 * single-invitation mode it shows the HUD and, in a GlobalScope coroutine, sends one invitation to
 * the phone number from the page arguments. Otherwise it sends bulk invites for the saved
 * contacts, or, when there are none, plays a chime followed by SmsConfirmNavigation. The page
 * itself is passed to both repository calls.
 */
package app.contacts

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.contacts.callbacks.FragmentActionRunnable
import app.data.providePatientMeditationRepository
import app.errorui.DismissDialogListener
import app.sound.soundCheerfulChime
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag
import com.cyrilin.receiver.R
import session.SessionStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * When kind is 0, fragment must be an SMSConfirmationFragment. Any other value expects a
 * RegisterPatientFrag.
 */
class SmsConsentClickListener(val fragment: Fragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = fragment as SMSConfirmationFragment
                        if (fragment.agreeCheckBox.isChecked) {
                            val hud = fragment.progressHud
                            if (fragment.singleInvitationMode) {
                                hud?.show()
                                // Without SINGLE_PHONE_NUMBER_ARG in the arguments, no invitation
                                // is sent.
                                val phoneNumber = fragment.arguments?.getString("SINGLE_PHONE_NUMBER_ARG")
                                if (phoneNumber != null) {
                                    val repository = providePatientMeditationRepository()
                                    // The patient id is read before launch, so the coroutine uses
                                    // the value current at click time.
                                    val patientId = SessionStore.getPatientId()
                                    // Start a coroutine
                                    try {
                                        GlobalScope.launch {
                                            repository.sendInvitationToOnlyOnePhoneNumber(
                                                    fragment,
                                                    phoneNumber = phoneNumber,
                                                    patientID = patientId)
                                        }
                                    } catch (e: java.lang.Exception) {
                                        fragment.showError(e)
                                    }
                                }
                            } else {
                                val list = fragment.savedContacts
                                // A null savedContacts list counts as size 0 and goes to the chime
                                // path.
                                if ((list?.size ?: 0) > 0) {
                                    val activity = fragment.activity
                                    if (activity != null) {
                                        // FragmentActionRunnable with kind 1 is posted to the UI
                                        // thread before the repository work starts; with no
                                        // activity it is skipped.
                                        activity.runOnUiThread(FragmentActionRunnable(fragment, 1))
                                    }
                                    val repository = providePatientMeditationRepository()
                                    val patientId = SessionStore.getPatientId()

                                    // Like the patient id, the procedure id is read at click time
                                    // and passed to bulkInvites as name.
                                    val procedureId = SessionStore.getProcedureId()
                                    // Start a coroutine
                                    try {
                                        GlobalScope.launch {
                                            repository.bulkInvites(
                                                    callback = fragment,
                                                    context = fragment.activity,
                                                    contacts = fragment.savedContacts,
                                                    patientID = patientId, name = procedureId)

                                        }
                                    } catch (e: java.lang.Exception) {
                                        fragment.showError(e)
                                    }
                                } else {
                                    val ctx = fragment.context
                                    ctx?.let {
                                        // The chime gets SmsConfirmNavigation as its follow-up;
                                        // with no context neither the chime nor the navigation
                                        // happens.
                                        soundCheerfulChime(it, SmsConfirmNavigation(fragment))
                                    }
                                }
                            }
                        } else {
                            val activity = fragment.activity
                            activity?.apply {
                                val message = fragment.getString(R.string.error_accept_sms_terms)
                                val btnText = fragment.getString(R.string.ok_invitation_string)
                                val dialogTitle = fragment.getString(R.string.error)
                                // Back presses and outside taps do not cancel the dialog; its
                                // button dismisses it and the user stays on the page.
                                AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton(btnText, DismissDialogListener())
                                        .setNegativeButton(null, DismissDialogListener())
                                        .create()
                                        .apply {
                                            setTitle(dialogTitle)
                                            show()
                                        }
                            }
                        }
            }


            else -> {
                // For any kind but 0, the click only flips the agree checkbox, for example from
                // unchecked to checked.
                val fragment = fragment as RegisterPatientFrag
                            val checked = fragment.agreeCheckBox.isChecked
                            fragment.agreeCheckBox.isChecked = !checked

            }
        }
    }
}
