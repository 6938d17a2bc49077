package common

import android.view.View
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment

/** A tap on the SMS terms text ticks or clears the agree checkbox. */
class AgreeTextClickListener(private val fragment: SMSConfirmationFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Setting isChecked fires the checkbox's change listener, just as a direct tap would.
        fragment.agreeCheckBox.isChecked = !fragment.agreeCheckBox.isChecked
    }
}
