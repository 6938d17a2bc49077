/*
 * A Runnable that, by actionId, completes the video-contacts step or shows a progress indicator on
 * an SMS confirmation or video settings fragment.
 */
package app.contacts.callbacks

import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ConfirmVideoContactsFragment
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment

class FragmentDelayedActionRunnable (val fragment: Fragment, val actionId: Int):Runnable{

    override fun run() {
        when(actionId){
            // Id 0 is the id that UpdateVideoContactsCoroutine posts to the UI thread after a
            // successful upload.
            0 -> {
                (fragment as ConfirmVideoContactsFragment).onVideoContactsDone()
            }
            1 -> {
                (fragment as SMSConfirmationFragment).progressHud?.show()
            }
            else -> {
                (fragment as VideoSettingsFragment).progressHud?.show()
            }
        }
    }
}
