/*
 * On click, casts the held fragment to SMSConfirmationFragment and calls proceed(), throwing
 * ClassCastException for any other fragment type.
 */
package app.contacts

import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment

class SmsConfirmationBackClickListener(val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View) {
        (fragment as SMSConfirmationFragment).proceed()
    }

}
