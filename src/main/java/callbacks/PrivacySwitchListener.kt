package callbacks

import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditions
import com.suke.widget.SwitchButton

/** Accepting the privacy policy shows the terms (and enables their switch); withdrawing shows the policy again. */
class PrivacySwitchListener(private val fragment: TermsAndConditions) : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        // Each toggle starts its own load, so toggling twice loads twice.
        if (isChecked) fragment.getTermsAndConditions() else fragment.getPrivacy()
    }
}
