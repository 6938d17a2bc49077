package app.onboarding

import android.view.View
import androidx.viewpager.widget.ViewPager
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingFragContacts
import com.cyrilin.receiver.R

/** "Skip" on the contacts page: goes on to the next page without asking for the permission. */
class SkipOnboardingListener(private val fragment: OnBoardingFragContacts) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Returns when the fragment is detached or the pager is missing.
        val pager = fragment.activity?.findViewById<ViewPager>(R.id.viewPagerContainer) ?: return
        // Going past the last page keeps ViewPager on the last page.
        pager.currentItem = pager.currentItem + 1
    }
}
