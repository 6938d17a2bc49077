/*
 * Asks the user whether to skip inviting contacts, on the registration navigation graph. The
 * fragment is the click listener for both buttons, and onClick tells them apart by view id: the
 * positive button moves on to the lanneNex destination and the negative one returns to the
 * invite-contacts screen. Taps from any other view are ignored.
 */
package applications.ease.com.easereceiverapp.invitecontacts

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.cyrilin.receiver.R
import app.errorui.navigateSafely

class SkipInvitationsFrag : Fragment(), View.OnClickListener {

    var navController: NavController? = null
    lateinit var skipPositiveBtn: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_skip_invitations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken from the activity's registration host, so this screen must be shown inside that
        // graph.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)
        skipPositiveBtn = view.findViewById(R.id.skipPositiveBtn)
        view.findViewById<Button>(R.id.skipNegativeBtn).setOnClickListener(this)
        skipPositiveBtn.setOnClickListener(this)
    }

    /**
     * A null view or an id other than the two buttons matches no branch and does nothing;
     * navigation is skipped while navController is null.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.skipPositiveBtn ->
                navController?.let { navigateSafely(it, R.id.action_skipInvitationsFrag_to_lanneNex) }
            R.id.skipNegativeBtn ->
                navController?.let { navigateSafely(it, R.id.action_skipInvitationsFrag_to_inviteContactsFrag) }
        }
    }
}
