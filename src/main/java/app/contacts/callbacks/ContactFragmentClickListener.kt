/*
 * Runs one of three fragment actions on click, picked by actionId.
 */
package app.contacts.callbacks

import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment

class ContactFragmentClickListener (val fragment: Fragment, val actionId: Int): View.OnClickListener {


    override fun onClick(view: View?) {
        // Ids 1 and 0 each expect their own fragment type, and any other id expects a
        // VideoSettingsFragment; a fragment of the wrong type makes the cast throw.
        when(actionId){
            1 -> (fragment as VideoCallReceivedFragment).acceptCall(false)
            0 -> (fragment as ContactDetailsFragment).saveEnabledState(true)
            else -> {
                (fragment as VideoSettingsFragment).run{
                    updateUserConferenceOption(true)
                    setPrimaryVideoEnabled(true)
                }
            }
        }
    }
}
