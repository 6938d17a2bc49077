/*
 * The pager asks for a page only when it holds no fragment for that position, and only the visible
 * page is resumed.
 */
package onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingFragContacts
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingFragLast
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingFragNotifications

/** The onboarding pages in order: notifications, contacts permission, last page. */
class OnboardingPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Must match the number of cases in getItem.
     */
    override fun getCount(): Int = 3

    /**
     * Any position other than 0 or 1, including 2, gives the last page.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> OnBoardingFragNotifications()
        1 -> OnBoardingFragContacts()
        else -> OnBoardingFragLast()
    }
}
