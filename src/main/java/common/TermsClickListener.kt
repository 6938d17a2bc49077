package common

import android.view.View
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment

/** The "terms" link of the SMS terms text: opens the terms in preview mode. */
class TermsClickListener(private val fragment: SMSConfirmationFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind is ignored, and every tap opens the same preview.
        fragment.navigateToPreview(false)
    }
}
