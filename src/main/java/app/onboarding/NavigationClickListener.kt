/*
 * One click handler serving two screens, chosen by code. fragment is cast to the type that code
 * expects, so passing another type makes the cast throw ClassCastException.
 */
package app.onboarding

import android.content.Intent
import android.view.View
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingFragLast
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.IncomingCallActivity
import preferences.AppPrefs

/**
 * code 0: the last onboarding page's "Get started" opens the registration; any other code: the
 * ringing screen's Join accepts the call.
 */
class NavigationClickListener(private val fragment: Any, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (code) {
            0 -> {
                val activity = (fragment as OnBoardingFragLast).activity ?: return
                // Stored before leaving, so showProceedAlert later sends the user to the terms
                // instead of onboarding.
                AppPrefs.putBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey", true)
                activity.startActivity(Intent(activity, TermsAndConditionsActivity::class.java))
                // Finishing removes onboarding from the back stack, so back does not return to it.
                activity.finish()
            }
            else -> {
                val activity = fragment as IncomingCallActivity
                // videoArg is read from the activity at click time, not when the listener is
                // built.
                activity.acceptCall(activity.applicationContext, activity.videoArg)
            }
        }
    }
}
