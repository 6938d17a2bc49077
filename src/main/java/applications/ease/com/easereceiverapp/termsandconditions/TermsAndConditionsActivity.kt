/*
 * Shows the terms-and-conditions screens in a navigation host behind DrmScreenProtectedActivity,
 * slides them in with a custom animation and sends the back button to the fragment on display.
 * clearPreferences empties both preference stores but keeps the onboarding-completed flag.
 */
package applications.ease.com.easereceiverapp.termsandconditions

import android.content.SharedPreferences
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import app.velrivo.async.CountdownListener
import applications.ease.com.easereceiverapp.DrmScreenProtectedActivity
import preferences.AppPrefs
import com.cyrilin.receiver.R

class TermsAndConditionsActivity : DrmScreenProtectedActivity() {

    fun clearPreferences() {
        // Keep the onboarding flag across the reset
        val onboardingCompleted = AppPrefs.getBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey") ?: false
        
        // Clear the shared preferences file
        val preferences: SharedPreferences? = getSharedPreferences("easePatientMgrPrefs", MODE_PRIVATE)
        // MyApplication points AppPrefs.preferences at this same file name, so both edits can
        // touch one file. The onboarding value is read before either clear, otherwise it would be
        // lost.
        preferences?.edit()?.apply {
            clear()
            apply()
        }
        
        // Clear the preferences held by AppPrefs
        AppPrefs.preferences.edit().apply {
            clear()
            apply()
        }
        
        // Restore onboarding status
        AppPrefs.putBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey", onboardingCompleted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
        setContentView(R.layout.activity_terms_and_conditions)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the first child of the nav host is asked. Back reaches the default handling only when
     * that child is a CountdownListener whose onBackPressed returns false; otherwise the press
     * ends here.
     */
    override fun onBackPressed() {
        val host = supportFragmentManager
            .findFragmentById(R.id.nav_registration_fragment) as? NavHostFragment
        val current = host?.childFragmentManager?.fragments?.get(0) as? CountdownListener
        if (current != null) {
            val handled: Boolean = current.onBackPressed()
            if (!handled) {
                super.onBackPressed()
            }
        }
    }
}
