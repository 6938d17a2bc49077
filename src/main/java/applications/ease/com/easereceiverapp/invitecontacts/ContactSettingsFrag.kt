/*
 * Shows a settings prompt with a button and a close icon, each wired to a click listener that
 * receives this fragment. The INVITED_CONTACT_ARG argument picks the navigation host whose
 * controller is kept in navController: the updates host when true, and the registration host when
 * false or absent.
 */
package applications.ease.com.easereceiverapp.invitecontacts

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.contacts.DialogClickListener
import app.contacts.ViewClickListener
import com.cyrilin.receiver.R

class ContactSettingsFrag : Fragment() {
    var navController: NavController? = null

    var isInvitedContact: Boolean = false
    /**
     * Both views are lateinit and set in onViewCreated, so reading them earlier throws.
     */
    private lateinit var gotoSettingsBtnFrag: Button
    private lateinit var closeBtnSettingsFrag: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_contact_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gotoSettingsBtnFrag = view.findViewById(R.id.gotoSettingsBtnFrag)
        closeBtnSettingsFrag = view.findViewById(R.id.closeBtnSettingsFrag)
        isInvitedContact = arguments?.getBoolean("INVITED_CONTACT_ARG") ?: false
        navController = if (isInvitedContact) {
            Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        } else {
            Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)
        }

        // Both listeners receive the fragment after navController has been assigned above, so they
        // can reach it through the fragment.
        gotoSettingsBtnFrag.setOnClickListener(DialogClickListener(this, 0))
        closeBtnSettingsFrag.setOnClickListener(ViewClickListener(this, 0))
    }
}
