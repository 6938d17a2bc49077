/*
 * Hides the keyboard on a connect tap. It then runs the fragment's follow-more flow if
 * followAdditionalPatient is set, and otherwise navigates to the connect screen.
 */
package app.invite.tasks

import android.app.Activity
import android.view.View
import androidx.navigation.Navigation
import app.errorui.hideKeyboard
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import com.cyrilin.receiver.R

/**
 * The click listener for [ReceivedInvitationFrag]
 */
internal class ConnectClickListener(private val fragment: ReceivedInvitationFrag) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.apply {
            hideKeyboard()
            if (followAdditionalPatient) {
                navigateToFollowMore()
            } else {
                // The controller is looked up from the activity's registration nav host, so the
                // fragment must be attached when tapped.
                var navController = Navigation.findNavController(
                    activity as Activity, R.id.nav_registration_fragment
                )
                navController.navigateSafely(R.id.action_receivedInvitationFrag_to_connectFrag)
            }
        }
    }
}
