/*
 * Shows the camera request and hands the Allow click to CameraPermissionClickListener.
 * forwardServerContacts then copies the contact list it was given into a new Bundle and posts
 * CameraPermissionTask on the UI thread to move on.
 */
package applications.ease.com.easereceiverapp.videoConference.onboarding

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.onboarding.CameraPermissionClickListener
import app.onboarding.CameraPermissionTask
import com.cyrilin.receiver.R

/** Video onboarding: asks for the camera, then goes on to the microphone. */
class CameraPermissionFragment : Fragment() {
    var navController: NavController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_camera_permission, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller comes from the activity's nav_screen_updates host, not from this
        // fragment; the cast throws if the fragment has no activity.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        view.findViewById<Button>(R.id.allowCameraButton).setOnClickListener(CameraPermissionClickListener(this))
    }

    /** Hands the contacts this screen got on to the microphone screen. */
    fun forwardServerContacts() {
        val args = Bundle()
        // Copies the parcelable under the same key; if the arguments or the entry are missing,
        // null is stored and passed on.
        args.putParcelable("SERVER_CONTACTS_LIST_ARG", arguments?.getParcelable("SERVER_CONTACTS_LIST_ARG"))
        activity?.runOnUiThread(CameraPermissionTask(this, args, 0))
    }
}
