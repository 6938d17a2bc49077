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
import app.contacts.callbacks.ServerContactDetails
import app.errorui.navigateSafely
import app.invite.tasks.FragmentClickListener
import app.onboarding.ConfirmVideoClickListener
import app.onboarding.EnableVideoContactCoroutine
import app.onboarding.ErrorDialogTask
import app.onboarding.GetAllContactsCoroutine
import app.onboarding.HideProgressTask
import com.cyrilin.receiver.R
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import preferences.AppPrefs
import session.SessionStore
import shared.ApiException
import java.io.IOException

/**
 * First visit, video on offer: asks whether the family wants video calls. Yes turns video on for
 * the procedure, makes the primary receiver the video contact and goes on to the camera
 * permission with the receiver's contacts; No turns it off and goes back to the updates.
 */
class ConfirmVideoConferenceFragment : Fragment() {
    var progressHud: KProgressHUD? = null
    var navController: NavController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_confirm_video_conference, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        progressHud = KProgressHUD.create(requireActivity())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        view.findViewById<Button>(R.id.acceptVideoButton).setOnClickListener(ConfirmVideoClickListener(this))
        view.findViewById<Button>(R.id.declineVideoButton).setOnClickListener(FragmentClickListener(this, 1))
    }

    /** Sends the video-call choice for the procedure; photos and videos are sent as "false". */
    fun updateUserConferenceOption(enableConference: Boolean) {
        progressHud?.show()
        val body = JsonObject()
        // The options go out as the strings "true" and "false", not as JSON booleans.
        body.addProperty("includePhotos", "false")
        body.addProperty("includeVideos", "false")
        body.addProperty("includeVideoConference", enableConference.toString())
        val api = ApiClient.procedureApi()
        // GlobalScope is not tied to this fragment, so the request runs on after the fragment is
        // gone. The UI steps go through activity? for that reason.
        GlobalScope.launch {
            try {
                val response = api.updateProcedureOptions(SessionStore.getProcedureId(), SessionStore.getToken(), body).await()
                if (response.isSuccessful) {
                    // The choice is stored only after the server accepted it.
                    AppPrefs.putBoolean("VC_OPT_KEY", enableConference)
                    val primaryPhone = AppPrefs.getString("PH_NUMB")
                    // With video on and a stored primary number, the flow goes on to make that
                    // number the video contact. Video off, or no number, goes straight back to the
                    // updates.
                    if (enableConference && !primaryPhone.isNullOrEmpty()) {
                        enableVideoContactForPrimary(primaryPhone)
                    } else {
                        hideProgress()
                        activity?.runOnUiThread { navigateAfterConferenceSetup() }
                    }
                } else {
                    hideProgress()
                    // Retry sends the same choice again as a fresh request.
                    showErrorDialog(null) { updateUserConferenceOption(enableConference) }
                }
            } catch (e: Exception) {
                hideProgress()
                showErrorDialog(e) { updateUserConferenceOption(enableConference) }
            }
        }
    }

    /** Makes the primary receiver's number the main video contact. */
    fun enableVideoContactForPrimary(phoneNumber: String) {
        val details = ServerContactDetails(enableVideo = true, isPrimaryVideoContact = true)
        val job = EnableVideoContactCoroutine(ApiClient.procedureApi(), SessionStore.getUserId(), phoneNumber, details, this)
        GlobalScope.launch { job.enableVideoContactForPrimary() }
    }

    /** Loads the receiver's contacts, handed on to the camera-permission screen. */
    fun getAllContacts() {
        val job = GetAllContactsCoroutine(this, ApiClient.procedureApi(), SessionStore.getUserId())
        GlobalScope.launch { job.getAllContacts() }
    }

    fun hideProgress() {
        // HUD calls must run on the UI thread, and this is called from the coroutine.
        activity?.runOnUiThread(HideProgressTask(this))
    }

    fun dismissProgress() {
        progressHud?.dismiss()
    }

    /** The no-connectivity or generic error, with Retry and a Skip that goes on to the updates. */
    fun showErrorDialog(e: Exception?, retry: () -> Unit) {
        // IOException and ApiException count as no connectivity. Any other exception gets the
        // generic text, and so does null, which comes from a failed response.
        val offline = e is IOException || e is ApiException
        val title = Ref.ObjectRef<String>()
        val message = Ref.ObjectRef<String>()
        title.element = getString(if (offline) R.string.no_connectivity_detected_title else R.string.generic_error_title)
        message.element = getString(if (offline) R.string.no_connectivity_detected_msg else R.string.generic_error_msg)
        val task = ErrorDialogTask(this, message, getString(R.string.skip), getString(R.string.retry_string_terms_fragment), title, retry)
        activity?.runOnUiThread(task)
    }

    /** The onboarding is done: back to the updates, which no longer ask. */
    fun navigateAfterConferenceSetup() {
        // This is stored before navigating, so the updates screen already reads the onboarding as
        // done.
        AppPrefs.putBoolean("VC_CO_KEY", true)
        navController?.navigateSafely(R.id.action_confirmVideo_to_UpdateScreen)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
