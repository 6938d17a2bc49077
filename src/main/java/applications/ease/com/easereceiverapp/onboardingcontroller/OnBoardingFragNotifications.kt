/*
 * Notifications page of the onboarding pager. It only inflates its layout, and its onResume and
 * onViewCreated overrides do nothing beyond calling the superclass.
 */
package applications.ease.com.easereceiverapp.onboardingcontroller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cyrilin.receiver.R

class OnBoardingFragNotifications : Fragment() {

    private val logTag = "OnBoardingFrag"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_on_boarding_frag_notifications, container, false)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
