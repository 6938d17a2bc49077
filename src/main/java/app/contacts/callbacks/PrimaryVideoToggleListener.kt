/*
 * A click listener that switches a video option off, on either a contact details fragment or a
 * video settings fragment, picked by actionId.
 */
package app.contacts.callbacks

import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment
import videosettings.DisablePrimaryVideoDialog

class PrimaryVideoToggleListener (val fragment: Fragment, val actionId: Int): View.OnClickListener {


    override fun onClick(view: View?) {
        when(actionId){
            0 -> {
                val contactFrag = (fragment as ContactDetailsFragment)
                // Disabling the main video contact needs confirmation through a dialog; otherwise
                // the state is saved as disabled at once.
                if (contactFrag.invitedContact?.invited == true){
                    val disableFrag = DisablePrimaryVideoDialog()
                    // The contact fragment is set as the dialog's listener, and the dialog appears
                    // only while the fragment has an activity.
                    disableFrag.listener = contactFrag
                    contactFrag.activity?.supportFragmentManager?.beginTransaction()?.let { disableFrag.show(it, "ConfirmDisablePrimaryVideoFrag") }
                }else{
                    // This branch runs both when invited is false and when there is no invited
                    // contact.
                    contactFrag.saveEnabledState(false)
                }
            }
            else -> (fragment as VideoSettingsFragment).updateUserConferenceOption(false)
        }
    }
}
