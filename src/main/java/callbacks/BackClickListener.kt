package callbacks

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditions

/** Back in preview mode returns to the screen that opened the terms. */
class BackClickListener(private val fragment: TermsAndConditions) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This pops only this screen, returning to whatever opened the terms.
        NavHostFragment.findNavController(fragment).popBackStack()
    }
}
