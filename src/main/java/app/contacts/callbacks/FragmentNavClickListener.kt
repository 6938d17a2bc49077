/*
 * A click listener that navigates by actionId to the updates screen, the survey, or the contact
 * selector.
 */
package app.contacts.callbacks

import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import applications.ease.com.easereceiverapp.survey.TranslationFragment
import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment

class FragmentNavClickListener (val fragment: Fragment, val actionId: Int): View.OnClickListener {

    override fun onClick(view: View?) {
        // Any id other than 0 or 1 expects a VideoSettingsFragment; a different fragment makes the
        // cast throw.
        when(actionId){
            0 -> {
                (fragment as ContactDetailsFragment).showUpdatesScreen()
            }
            1 -> {
                (fragment as TranslationFragment).navigateToSurvey(false)
            }
            else -> {
                (fragment as VideoSettingsFragment).navigateToContactSelector(false)
            }
        }
    }
}
