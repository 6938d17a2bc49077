package callbacks

import androidx.navigation.fragment.NavHostFragment
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditions
import com.cyrilin.receiver.R
import com.suke.widget.SwitchButton

/** Once both the privacy policy and the terms are accepted, registration goes on to connectFrag. */
class TermsSwitchListener(private val fragment: TermsAndConditions) : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        // Only this switch navigates, so privacy must already be on when terms is turned on.
        // Turning terms off does nothing.
        if (isChecked && fragment.agreeToPrivacySwitch.isChecked) {
            NavHostFragment.findNavController(fragment).navigateSafely(R.id.action_termsAndConditions_to_connectFrag)
        }
    }
}
