package app.onboarding

import androidx.viewpager.widget.ViewPager
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingActivity
import com.cyrilin.receiver.R

/** Shows the footer dots once the user pages on, with the current page's dot filled. */
class OnboardingPageChangeListener(private val activity: OnBoardingActivity) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        // Never hidden again here, even when paging back to the first page.
        activity.footerControl.visibility = android.view.View.VISIBLE
        // Index order must match page order. A page past the third fills no dot.
        val dots = arrayOf(activity.footerIndicator1, activity.footerIndicator2, activity.footerIndicator3)
        dots.forEachIndexed { i, dot ->
            dot.setImageResource(if (i == position) R.drawable.check_greenbg else R.drawable.content_circle_gray)
        }
    }
}
