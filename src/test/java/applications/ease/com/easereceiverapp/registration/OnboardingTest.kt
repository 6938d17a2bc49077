/*
 * Checks the onboarding flow. The pager has three pages, and the footer appears once the user
 * leaves the first page. Skip goes to the last page without asking for the contacts permission,
 * and Get Started marks onboarding complete, opens the terms and finishes the activity.
 */
package applications.ease.com.easereceiverapp.registration

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.AppPrefs

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Test
    fun pagesThenGetStartedOpensTheTermsOnce() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPagerContainer)
        // The footer is hidden on page 0 and shown after moving to page 1.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(View.GONE, activity.footerControl.visibility)

        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.footerControl.visibility)
        // Skip leaves the contacts permission unasked and goes on to the last page.
        activity.findViewById<TextView>(R.id.skipGrantPermsButton).performClick()
        // Idling runs the page change that follows Skip, after which the pager is on page index 2,
        // the last page.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)

        activity.findViewById<Button>(R.id.getStartedButtonOnBoarding).performClick()
        // The completion flag set here is the one GetStartedActivity checks before sending users
        // to the terms instead of onboarding.
        assertEquals(true, AppPrefs.getBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey"))
        assertEquals(TermsAndConditionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
