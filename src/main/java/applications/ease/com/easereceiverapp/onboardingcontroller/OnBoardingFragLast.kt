/*
 * Last onboarding page. It inflates its layout and wires the get-started button to a
 * NavigationClickListener, which receives this fragment and the code held in defaultCodeValue.
 */
package applications.ease.com.easereceiverapp.onboardingcontroller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.onboarding.NavigationClickListener
import com.cyrilin.receiver.R

class OnBoardingFragLast : Fragment() {

    private val logTag = "OnBoardingFrag"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_on_boarding_frag_last, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val buttonGetStarted: Button = view.findViewById(R.id.getStartedButtonOnBoarding)

        buttonGetStarted.setOnClickListener(
            NavigationClickListener(
            fragment = this,
            code = defaultCodeValue,
            )
        )
    }

    companion object {
        /**
         * The code passed to NavigationClickListener by the get-started button. Keeping it in the
         * companion object makes it readable without a fragment instance.
         */
        const val defaultCodeValue = 0;
    }
}
