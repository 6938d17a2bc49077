/*
 * Click listener that passes true to the fragment's updateUserConferenceOption whatever view was
 * tapped, so the view may be null.
 */
package app.onboarding

import android.view.View
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

class ConfirmVideoClickListener(val fragment: ConfirmVideoConferenceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.updateUserConferenceOption(true)
    }
}
