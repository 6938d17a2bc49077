/*
 * Shows and edits a procedure's video settings: whether video conferencing is offered, whether the
 * primary receiver gets video, and which contact is primary. onViewCreated binds the views, builds
 * one progress HUD, attaches click listeners and starts loading the primary contact. Each network
 * call runs in a GlobalScope coroutine and is bracketed by showProgress and hideProgress; on
 * failure handleRequestError gets a lambda that calls the same method again. The state field and
 * the stored "VC_OPT_KEY" preference decide the radio buttons and container visibility drawn by
 * refreshSettingsViews. getPrimaryPhoneNumber must yield a number before the contact load or edit
 * jobs start.
 */
package applications.ease.com.easereceiverapp.videosettings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import app.contacts.callbacks.ContactFragmentClickListener
import app.contacts.callbacks.DeletedContactDialogClickListener
import app.contacts.callbacks.FragmentDelayedActionRunnable
import app.contacts.callbacks.FragmentNavClickListener
import app.contacts.callbacks.InviteContactsClickListener
import app.contacts.callbacks.PrimaryVideoToggleListener
import app.contacts.callbacks.ServerContactDetails
import videosettings.DisablePrimaryVideoDialog
import videosettings.ConfirmListener
import app.contacts.ContactsManager
import app.errorui.handleRequestError
import app.errorui.navigateSafely
import network.ApiClient
import session.SessionStore
import preferences.AppPrefs

import com.cyrilin.receiver.R

import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch


/**
 * Implements ConfirmListener so that DisablePrimaryVideoDialog can report its result back through
 * onConfirmed.
 */
class VideoSettingsFragment : Fragment(), ConfirmListener {
    /**
     * All lateinit views are assigned in onViewCreated, so reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var enableVideoProcedure: LinearLayout
    lateinit var mainVideoContactContainer: LinearLayout
    lateinit var primaryContactDetails: LinearLayout
    lateinit var primaryContactPhoneNumber: TextView
    lateinit var primaryContactName: TextView
    lateinit var enableVideoForProcedure: LinearLayout
    lateinit var disableVideoForProcedure: LinearLayout
    lateinit var updatePrimaryContact: TextView
    lateinit var backButton: TextView
    lateinit var enableImageView: ImageView
    lateinit var disableImageView: ImageView
    lateinit var enableProcedureImageView: ImageView
    lateinit var disableProcedureImageView: ImageView
    lateinit var enableVideoContainer: LinearLayout
    lateinit var disableVideoForPrimary: LinearLayout
    lateinit var enableVideoForPrimary: LinearLayout

    var progressHud: KProgressHUD? = null
    var navController: NavController? = null
    /**
     * When null, setPrimaryVideoEnabled takes the direct path, its assignment has no effect, and
     * updateVideoRadioButtons shows "disabled" selected.
     */
    var state: ServerContactDetails? = null
    /**
     * Set by getPrimaryPhoneNumber from either the stored preference or the server. It stays null
     * until a lookup succeeds and is passed on as PREVIOUS_PRIMARY_CONTACT.
     */
    var primaryPhoneNumber: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Update enable video container
        enableVideoContainer = view.findViewById(R.id.enableVideoContainer)
        // Update conference option container
        enableVideoProcedure = view.findViewById(R.id.enableVideoProcedure)
        mainVideoContactContainer = view.findViewById(R.id.mainVideoContactContainer)
        // Primary contact details
        primaryContactDetails = view.findViewById(R.id.primaryContactDetails)
        primaryContactPhoneNumber = view.findViewById(R.id.primaryContactPhoneNumber)
        primaryContactName = view.findViewById(R.id.primaryContactName)
        // Update the conference option containers
        enableVideoForProcedure = view.findViewById(R.id.enableVideoForProcedure)
        disableVideoForProcedure = view.findViewById(R.id.disableVideoForProcedure)
        // Update the main contact container
        updatePrimaryContact = view.findViewById(R.id.updatePrimaryContact)
        // Update navigation options
        backButton = view.findViewById(R.id.backButton)
        // Update the images
        enableImageView = view.findViewById(R.id.enableImageView)
        disableImageView = view.findViewById(R.id.disableImageView)
        enableProcedureImageView = view.findViewById(R.id.enableProcedureImageView)
        disableProcedureImageView = view.findViewById(R.id.disableProcedureImageView)
        // For enabling main user receives video conference call
        enableVideoForPrimary = view.findViewById(R.id.enableVideoForPrimary)
        disableVideoForPrimary = view.findViewById(R.id.disableVideoForPrimary)

        // Initialize nav controller
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)

        // Only one HUD is built per view creation. A dim amount of 0.5f darkens the screen behind
        // it by half.
        progressHud = KProgressHUD.create(requireActivity()).also {
            it.setAnimationSpeed(2)
            it.setDimAmount(0.5f)
            it.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        }

        // Toggle video conference for procedure options
        enableVideoForProcedure.setOnClickListener(ContactFragmentClickListener(this, 2))
        disableVideoForProcedure.setOnClickListener(PrimaryVideoToggleListener(this, 1))
        // Toggle whether or not main receiver is reached for procedure
        enableVideoForPrimary.setOnClickListener(DeletedContactDialogClickListener(this, 1))
        disableVideoForPrimary.setOnClickListener(InviteContactsClickListener(this, 1))
        // Open the primary contact selector
        updatePrimaryContact.setOnClickListener(FragmentNavClickListener(this, 2))
        // Back button
        backButton.setOnClickListener { navController?.navigateUp() }

        // Load the primary contact name to display
        loadPrimaryContactName()
    }

    /**
     * Builds the request body from the two state flags as they are at call time, so both are null
     * when state is null. It then waits for the primary number before EditContactJob runs in a
     * coroutine. The HUD is shown before the lookup.
     */
    fun loadPrimaryContact() {
        val serverContactDetails = ServerContactDetails(state?.enableVideo, state?.isPrimaryVideoContact)
        val apiService = ApiClient.procedureApi()
        val accessToken = SessionStore.getToken()
        showProgress()
        getPrimaryPhoneNumber { phoneNumber ->
            try {
                GlobalScope.launch {
                    EditContactJob(apiService, accessToken, phoneNumber, serverContactDetails, this@VideoSettingsFragment).run()
                }
            } catch (exception: Exception) {
                hideProgress()
                handleRequestError(this@VideoSettingsFragment, exception) {
                    loadPrimaryContact()
                }
            }
        }
    }

    /**
     * Enabling video, or changing it when this contact is not the primary video contact, is
     * applied at once. For example, isPrimaryVideoContact=true with enabled=false opens the
     * confirmation dialog, while enabled=true updates the radio buttons and calls
     * loadPrimaryContact.
     */
    fun setPrimaryVideoEnabled(enabled: Boolean) {
        val disablingPrimary = state?.isPrimaryVideoContact ?: false
        if (enabled || !disablingPrimary) {
            // Apply the setting and send it to the server
            state?.enableVideo = enabled
            updateVideoRadioButtons()
            loadPrimaryContact()
        } else {
            // Prompt user to confirm the disabling of main contact receiving video calls
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            val confirmDisableFragment = DisablePrimaryVideoDialog()
            // Confirmation comes back through onConfirmed on this fragment.
            confirmDisableFragment.listener = this
            val args = Bundle()
            // PRIMARY_USER_ARG=true is passed to the dialog, and the tag names it in the fragment
            // manager.
            args.putBoolean("PRIMARY_USER_ARG", true)
            confirmDisableFragment.arguments = args
            fragmentTransaction?.let {
                confirmDisableFragment.show(it, "ConfirmDisablePrimaryVideoFrag")
            }
        }
    }

    /**
     * Sends the procedure options with string values: photos and videos are sent as "false", and
     * the conference flag is sent as "true" or "false". The "VC_OPT_KEY" preference is written
     * once await returns. Only a 200 response redraws the views from that preference.
     */
    fun updateUserConferenceOption(enableConference: Boolean) {
        showProgress()
        val callBody = JsonObject()
        callBody.addProperty("includePhotos", "false")
        callBody.addProperty("includeVideos", "false")
        callBody.addProperty("includeVideoConference", enableConference.toString())
        val apiService = ApiClient.procedureApi()
        val accessToken = SessionStore.getToken()
        val procedureId = SessionStore.getProcedureId()
        try {
            GlobalScope.launch {
                try {
                    // updateProcedureOptions may return null. A null response falls through to the
                    // else branch, which only hides the HUD.
                    val response = apiService.updateProcedureOptions(procedureId, accessToken, callBody)?.await()
                    AppPrefs.putBoolean("VC_OPT_KEY", enableConference)
                    if (response?.isSuccessful == true && response.code() == 200) {
                        // refreshSettingsViews touches views, so it is posted to the UI thread. It
                        // also hides the HUD.
                        activity?.runOnUiThread { refreshSettingsViews(this@VideoSettingsFragment) }
                    } else {
                        hideProgress()
                    }
                } catch (e: Exception) {
                    hideProgress()
                    handleRequestError(this@VideoSettingsFragment, e) {
                        updateUserConferenceOption(enableConference)
                    }
                }
            }
        } catch (e: Exception) {
            hideProgress()
            handleRequestError(this, e) {
                updateUserConferenceOption(enableConference)
            }
        }
    }

    /**
     * Resolves the primary number first, then runs ReloadPrimaryDetailsJob with the same API
     * client in a coroutine.
     */
    fun loadPrimaryContactName() {
        showProgress()
        getPrimaryPhoneNumber { primaryNumber ->
            val apiService = ApiClient.procedureApi()
            try {
                GlobalScope.launch {
                    ReloadPrimaryDetailsJob(this@VideoSettingsFragment, apiService, primaryNumber).run()
                }
            } catch (e: Exception) {
                hideProgress()
                handleRequestError(this@VideoSettingsFragment, e) {
                    loadPrimaryContactName()
                }
            }
        }
    }

    /**
     * A stored "PH_NUMB" value is used directly, and the callback runs synchronously on the
     * caller's thread. Otherwise the first number from getPrimaryReceivers is used, and the
     * callback runs on the coroutine's background thread. A non-200 status or an empty list hides
     * the HUD and offers a retry with the same callback.
     */
    fun getPrimaryPhoneNumber(callback: (String) -> Unit) {
        val storedPrimaryNumber = AppPrefs.getString("PH_NUMB")
        if (storedPrimaryNumber == null) {
            val apiService = ApiClient.procedureApi()
            val userId = SessionStore.getUserId()
            try {
                GlobalScope.launch {
                    try {
                        val accessToken = SessionStore.getToken()
                        val response = apiService.getPrimaryReceivers(accessToken, userId).await()
                        val phoneNumbers = response.body()?.phoneNumbers
                        val phoneNumber = phoneNumbers?.firstOrNull()
                        if (response.code() == 200 && phoneNumber != null) {
                            // An empty first number is still cached in primaryPhoneNumber and
                            // passed to the callback, but it is not written to preferences.
                            if (!phoneNumber.isNullOrEmpty()) {
                                AppPrefs.putString(phoneNumber, "PH_NUMB")
                            }
                            primaryPhoneNumber = phoneNumber
                            callback(phoneNumber)
                        } else {
                            hideProgress()
                            // Passes a null exception because this branch has no thrown error,
                            // only a bad status or a missing number.
                            handleRequestError(this@VideoSettingsFragment, null) {
                                getPrimaryPhoneNumber(callback)
                            }
                        }
                    } catch (e: Exception) {
                        hideProgress()
                        handleRequestError(this@VideoSettingsFragment, e) {
                            getPrimaryPhoneNumber(callback)
                        }
                    }
                }
            } catch (e: Exception) {
                hideProgress()
                handleRequestError(this, e) {
                    getPrimaryPhoneNumber(callback)
                }
            }
        } else {
            primaryPhoneNumber = storedPrimaryNumber
            callback(storedPrimaryNumber)
        }
    }

    /**
     * With isRedirect, the current primaryPhoneNumber (possibly null) goes along as the previous
     * contact. Otherwise the selector is flagged to add a primary number. Both paths mark video
     * settings as the source.
     */
    fun navigateToContactSelector(isRedirect: Boolean) {
        val args = Bundle()
        if (isRedirect) {
            args.putString("PREVIOUS_PRIMARY_CONTACT", primaryPhoneNumber)
        } else {
            args.putBoolean("ADD_PRIMARY_PHONE_NUMBER_ARG", true)
        }
        args.putBoolean("SOURCE_IS_VIDEO_SETTINGS", true)
        navController?.let {
            navigateSafely(it, R.id.action_videoSettingsFrag_to_primary_contact_selector, args)
        }
    }

    /**
     * Keeps the two radio images mutually exclusive. A null state or a false enableVideo selects
     * "disabled".
     */
    fun updateVideoRadioButtons() {
        if (state?.enableVideo == true) {
            enableImageView.setImageResource(R.drawable.radio_on)
            disableImageView.setImageResource(R.drawable.radio_off)
        } else {
            enableImageView.setImageResource(R.drawable.radio_off)
            disableImageView.setImageResource(R.drawable.radio_on)
        }
    }

    /**
     * Checks isShowing before posting, so repeated calls while the HUD is visible post nothing.
     * With no attached activity nothing is posted.
     */
    fun showProgress() {
        if (progressHud?.isShowing() != true) {
            activity?.runOnUiThread(FragmentDelayedActionRunnable(this, 2))
        }
    }

    /**
     * Safe to call from coroutine threads because the dismiss itself is posted to the UI thread.
     */
    fun hideProgress() {
        if (progressHud?.isShowing() == true) {
            activity?.runOnUiThread { progressHud?.dismiss() }
        }
    }

    /**
     * Only a confirmation continues, and it always goes to the contact selector. The
     * deleteContact argument is not read.
     */
    override fun onConfirmed(confirmed: Boolean, deleteContact: Boolean) {
        if (confirmed) {
            navigateToContactSelector(true)
        }
    }

    companion object {
        const val defaultCode = 0

        /**
         * Must run on the UI thread. It reads "VC_OPT_KEY" as false when unset, sets the procedure
         * radio pair to match, and shows or hides the user and main contact containers.
         * enableVideoProcedure stays visible in both branches. The primary contact section and the
         * video radio buttons are refreshed only when the option is on.
         */
        fun refreshSettingsViews(videoSettingsFrag: VideoSettingsFragment) {
            videoSettingsFrag.hideProgress()
            val enableConference = AppPrefs.getBoolean("VC_OPT_KEY") ?: false
            if (enableConference) {
                videoSettingsFrag.enableProcedureImageView.setImageResource(R.drawable.radio_on)
                videoSettingsFrag.disableProcedureImageView.setImageResource(R.drawable.radio_off)
            } else {
                videoSettingsFrag.enableProcedureImageView.setImageResource(R.drawable.radio_off)
                videoSettingsFrag.disableProcedureImageView.setImageResource(R.drawable.radio_on)
            }
            // Show or hide video call settings
            val enableOpt = AppPrefs.getBoolean("VC_OPT_KEY") ?: false
            if (enableOpt) {
                videoSettingsFrag.enableVideoProcedure.visibility = View.VISIBLE
                // Show user settings
                videoSettingsFrag.enableVideoContainer.visibility = View.VISIBLE
                videoSettingsFrag.mainVideoContactContainer.visibility = View.VISIBLE
            } else {
                // Hide main user settings
                videoSettingsFrag.enableVideoProcedure.visibility = View.VISIBLE
                videoSettingsFrag.enableVideoContainer.visibility = View.GONE
                videoSettingsFrag.mainVideoContactContainer.visibility = View.GONE
            }
            val showPrimaryContact = AppPrefs.getBoolean("VC_OPT_KEY") ?: false
            if (showPrimaryContact) {
                // Update UI with primary contact to receive video calls
                val phoneNumbers = arrayOf(AppPrefs.getString("curr_pri_ph_nu"))
                val primaryContact =
                    ContactsManager.matchContacts(AppPrefs.toList(phoneNumbers), videoSettingsFrag.activity).firstOrNull()
                // The details block is hidden when there is no match or the match has no number.
                videoSettingsFrag.primaryContactDetails.visibility =
                    if (primaryContact?.number == null) View.GONE else View.VISIBLE
                primaryContact?.number?.let {
                    videoSettingsFrag.primaryContactPhoneNumber.text = primaryContact.number
                    videoSettingsFrag.primaryContactName.text = primaryContact.name
                    var formattedPhoneNumber = primaryContact.formattedNumber
                    // Set contact phone number to be formatted
                    if (formattedPhoneNumber.firstOrNull().toString() == "1") {
                        formattedPhoneNumber = formattedPhoneNumber.drop(1)
                    }
                    // For a verified contact the text becomes the localized "mobile" label, a
                    // space, then the number, e.g. "<mobile> 234".
                    val isVerified = primaryContact.verified == true
                    if (isVerified) {
                        formattedPhoneNumber =
                            "${videoSettingsFrag.context?.getString(R.string.mobile)} $formattedPhoneNumber"
                    }
                    // Set name
                    if (primaryContact.name.isNullOrEmpty()) {
                        videoSettingsFrag.primaryContactPhoneNumber.visibility = View.GONE
                        videoSettingsFrag.primaryContactName.text = formattedPhoneNumber
                    } else {
                        videoSettingsFrag.primaryContactPhoneNumber.text = formattedPhoneNumber
                        videoSettingsFrag.primaryContactPhoneNumber.visibility = View.VISIBLE
                    }
                }
                videoSettingsFrag.updateVideoRadioButtons()
            }
        }
    }
}
