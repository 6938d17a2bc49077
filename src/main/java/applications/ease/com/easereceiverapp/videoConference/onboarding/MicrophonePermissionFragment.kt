/*
 * Asks for audio permissions through AddContactClickListener kind 1. proceedToUpdateScreen then
 * records the onboarding as finished before moving to the updates screen.
 */
package applications.ease.com.easereceiverapp.videoConference.onboarding

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.contacts.AddContactClickListener
import app.errorui.navigateSafely
import com.cyrilin.receiver.R
import preferences.AppPrefs

/** Video onboarding: asks for the microphone, then the onboarding is done. */
class MicrophonePermissionFragment : Fragment() {
    /**
     * The two audio permissions this screen covers: recording and changing audio settings.
     */
    val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
    var navController: NavController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_microphone_permission, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up from the activity's nav_screen_updates host; the cast throws if the fragment
        // is detached.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        view.findViewById<Button>(R.id.allowMicrophoneButton).setOnClickListener(AddContactClickListener(this, 1))
    }

    fun proceedToUpdateScreen() {
        // The flag is stored before navigating, so the updates screen finds the onboarding done;
        // ConfirmVideoConferenceFragment sets the same key.
        AppPrefs.putBoolean("VC_CO_KEY", true)
        navController?.navigateSafely(R.id.action_microphonePermission_to_UpdateScreen)
    }
}
