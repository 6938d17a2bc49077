/*
 * Hosts the onboarding pager. It inflates the onboarding layout and looks up the pager, the footer
 * and the footer's three indicator images. It then attaches an OnboardingPagerAdapter built on the
 * support fragment manager and registers an OnboardingPageChangeListener that is given this
 * activity. The pager starts visible and the footer starts hidden.
 */
package applications.ease.com.easereceiverapp.onboardingcontroller

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.onboarding.OnboardingPageChangeListener
import onboarding.OnboardingPagerAdapter
import applications.ease.com.easereceiverapp.DrmScreenProtectedActivity
import com.cyrilin.receiver.R

class OnBoardingActivity : DrmScreenProtectedActivity() {

    /**
     * These are public lateinit fields, all assigned in onCreate before the page-change listener
     * is registered. Reading one before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPagerContainer: ViewPager
    lateinit var footerControl: FrameLayout;
    lateinit var footerIndicator1: ImageView
    lateinit var footerIndicator2: ImageView
    lateinit var footerIndicator3: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
        setContentView(R.layout.activity_on_boarding)

        viewPagerContainer = findViewById(R.id.viewPagerContainer)
        footerControl = findViewById(R.id.footerControl)
        footerIndicator1 = findViewById(R.id.footer_control_indicator_1)
        footerIndicator2 = findViewById(R.id.footer_control_indicator_2)
        footerIndicator3 = findViewById(R.id.footer_control_indicator_3)

        viewPagerContainer.visibility = View.VISIBLE;
        footerControl.visibility = View.GONE;

        val adapter = OnboardingPagerAdapter(supportFragmentManager)
        viewPagerContainer.adapter = adapter

        viewPagerContainer.addOnPageChangeListener(OnboardingPageChangeListener(this))
    }
}
