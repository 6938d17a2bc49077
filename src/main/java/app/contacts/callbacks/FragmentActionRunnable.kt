/*
 * A Runnable that shows or dismisses a progress indicator on one of five fragment types, picked by
 * actionId when it runs.
 */
package app.contacts.callbacks

import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ConfirmVideoContactsFragment
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import applications.ease.com.easereceiverapp.survey.SurveyFragment
import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment

class FragmentActionRunnable (val fragment: Fragment, val actionId: Int):Runnable{

    override fun run() {
        // Ids 3 and 2 use !!, so a null progressHud throws there. Ids 1 and 0 and the else branch
        // use ?., so they do nothing when it is null. Every branch casts the fragment, which must
        // match its id.
        when(actionId){
            3 -> {
                (fragment as SurveyFragment).progressHud!!.dismiss()
            }
            2 -> {
                (fragment as LanneNexFrag).progressHud!!.dismiss()
            }
            1 -> {
                (fragment as SMSConfirmationFragment).progressHud?.show()
            }
            0 -> {
                (fragment as ConfirmVideoContactsFragment).progressHud?.dismiss()
            }
            else -> {
                (fragment as SelectVideoContactFragment).progressHud?.dismiss()
            }
        }
    }
}
