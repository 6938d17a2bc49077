/*
 * Shows one contact's details, loads its video flags from the server, and lets the user change the
 * video setting, replace the primary video contact, resend the invitation or delete the contact.
 * The contact arrives as a fragment argument in onCreate. onViewCreated binds the views, starts
 * loadContactDetails, builds the progress HUD and attaches the click listeners. Server calls run
 * in GlobalScope coroutines that reuse the session token and report failures through
 * handleRequestError. The results are written back into invitedContact, and UI changes are posted
 * to the main thread before updateViews redraws from that shared object.
 */
package applications.ease.com.easereceiverapp.contacts

import android.app.Activity
import android.graphics.Typeface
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
import app.contacts.callbacks.ContactDetailsRefreshAction
import app.contacts.callbacks.ContactFragmentClickListener
import app.contacts.callbacks.deleteContactCoroutine
import app.contacts.callbacks.DeletedContactDialogClickListener
import app.contacts.callbacks.editContactCoroutine
import app.contacts.callbacks.FragmentDismissAction
import app.contacts.callbacks.FragmentMessageRunnable
import app.contacts.callbacks.FragmentNavClickListener
import app.contacts.callbacks.FragmentRunnable
import app.contacts.callbacks.InviteContactsClickListener
import app.contacts.callbacks.PrimaryVideoToggleListener
import app.contacts.callbacks.ServerContactDetails
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import videosettings.DisablePrimaryVideoDialog
import dialogs.ContactChosenListener
import app.errorui.digitsOnly
import app.errorui.handleRequestError
import app.errorui.navigateSafely
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import videosettings.ConfirmListener
import app.contacts.ContactPhone
import network.ApiClient
import session.SessionStore
import org.jetbrains.anko.runOnUiThread
import preferences.AppPrefs

/**
 * Shows an invited contact and lets the user change its video settings,
 * resend the invitation or delete the contact.
 */
class ContactDetailsFragment : ConfirmListener, Fragment(),
    ContactChosenListener {

    /**
     * Single source of truth for the screen: the server response, toggles and dialogs all mutate
     * this object, and updateViews renders it. It stays null if no argument was passed, and then
     * every load and save does nothing.
     */
    var invitedContact: ContactPhone? = null
    /**
     * Created in onViewCreated, so it is null before the view exists and every use is null-safe.
     */
    var progressHud: KProgressHUD? = null
    var navController: NavController? = null

    /**
     * Reads the contact parcelable stored under the key "NEWLY_INVITED_CONTACTS_LIST"; onConfirmed
     * later forwards the same argument unchanged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            invitedContact = arguments?.getParcelable("NEWLY_INVITED_CONTACTS_LIST")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_contact_details, container, false)
    }

    /**
     * These are bound in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var enableImageView: ImageView
    lateinit var disableImageView: ImageView
    lateinit var mainVideoContactTag: TextView
    lateinit var contactPhoneNumber: TextView
    lateinit var enableVideoContainer: LinearLayout
    lateinit var enableVideo: LinearLayout
    lateinit var disableVideo: LinearLayout
    lateinit var backButton: TextView
    lateinit var deleteContactButton: TextView
    lateinit var resendButton: TextView
    lateinit var contactName: TextView
    lateinit var nameContainer: LinearLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        enableImageView = view.findViewById(R.id.enableImageView)
        disableImageView = view.findViewById(R.id.disableImageView)
        mainVideoContactTag = view.findViewById(R.id.mainVideoContactTag)
        contactPhoneNumber = view.findViewById(R.id.contactPhoneNumber)
        enableVideoContainer = view.findViewById(R.id.enableVideoContainer)
        enableVideo = view.findViewById(R.id.enableVideo)
        disableVideo = view.findViewById(R.id.disableVideo)
        backButton = view.findViewById(R.id.backButton)
        deleteContactButton = view.findViewById(R.id.deleteContactButton)
        resendButton = view.findViewById(R.id.resendButton)
        contactName = view.findViewById(R.id.contactName)
        nameContainer = view.findViewById(R.id.nameContainer)

        // The view fields above must be bound first, because the success path of this load ends in
        // updateViews.
        loadContactDetails()
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        val progressHud: KProgressHUD = KProgressHUD.create(requireActivity())
        progressHud.setAnimationSpeed(2)
        progressHud.setDimAmount(0.5f)
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        this.progressHud = progressHud
        enableVideo.setOnClickListener(ContactFragmentClickListener(this, 0))
        disableVideo.setOnClickListener(PrimaryVideoToggleListener(this, 0))
        deleteContactButton.setOnClickListener(DeletedContactDialogClickListener(this, 0))
        resendButton.setOnClickListener(InviteContactsClickListener(this, 0))
        backButton.setOnClickListener(FragmentNavClickListener(this, 0))
        // The preference can be absent, so null is treated as false and both video-related views
        // are hidden.
        var vcOpt = AppPrefs.getBoolean("VC_OPT_KEY")
        if (vcOpt == null) vcOpt = false
        if (vcOpt) {
            enableVideoContainer.visibility = View.VISIBLE
            mainVideoContactTag.visibility = View.VISIBLE
        } else if (!vcOpt) {
            enableVideoContainer.visibility = View.GONE
            mainVideoContactTag.visibility = View.GONE
        }
    }



    /**
     * Looks up the contact by its raw number and copies the server's flags into invitedContact. On
     * a 200 response with a body it refreshes the screen. On any other outcome it hands a retry
     * lambda to handleRequestError that calls this method again.
     */
    fun loadContactDetails() {

        context?.runOnUiThread {
            progressHud?.show()
        }
        // Nothing is requested when there is no contact or it has no number.
        invitedContact?.number?.let { phoneNumber ->

            val procedure = ApiClient.procedureApi()
            try {
                GlobalScope.launch {
                    try {
                        val tokenString = SessionStore.getToken()
                        // Unlike the delete and edit calls, this lookup sends the number without
                        // stripping it to digits.
                        val responseDeferred = procedure.getContact(tokenString, phoneNumber)
                        val response = responseDeferred.await()

                        if (response.code() == 200) {
                            response.body()?.let {
                                // The server's enableVideo drives the radio buttons through
                                // selected, and isPrimaryVideoContact drives the main video tag
                                // through invited.
                                invitedContact?.selected = it.enableVideo ?: false
                                invitedContact?.invited = it.isPrimaryVideoContact ?: false
                                this@ContactDetailsFragment.context?.runOnUiThread {
                                    dismissProgressHud()
                                    updateViews()
                                }
                                // Leaving the coroutine here keeps a successful response from
                                // falling through to the error handling below.
                                return@launch
                            }
                        }
                        // Reached for a non-200 code or an empty body; a null exception tells
                        // handleRequestError that the response itself failed.
                        dismissProgressHud()
                        // Handle error response
                        handleRequestError(
                            this@ContactDetailsFragment,
                            null
                        ) { this@ContactDetailsFragment.loadContactDetails() }
                    } catch (e: Exception) {
                        dismissProgressHud()
                        handleRequestError(
                            this@ContactDetailsFragment,
                            e
                        ) { this@ContactDetailsFragment.loadContactDetails() }
                    }
                }
            } catch (e: Exception) {
                dismissProgressHud()
                handleRequestError(
                    this,
                    e
                ) { this.loadContactDetails() }
            }
        }
    }

    companion object {
        const val INITIAL_STATE = 0x0

        @JvmStatic
        fun toggleEnabledAndNotify(fragment: ContactDetailsFragment) {
            fragment.invitedContact?.let {
                it.selected = !it.selected
            }
            fragment.context?.runOnUiThread(FragmentDismissAction(fragment))
        }
    }

    /**
     * If the shown contact is the primary video contact, deletion is deferred: a confirmation
     * dialog opens instead, and onConfirmed continues the flow. Otherwise the chosen contact's
     * number is reduced to digits and deleted.
     */
    override fun onContactChosen(contact: ContactPhone?) {
        val isVideoContact = invitedContact?.invited == true
        if (isVideoContact) {

            // The primary video contact must be replaced before it can be deleted.
            val transaction = activity?.supportFragmentManager?.beginTransaction()
            val disableDialog = DisablePrimaryVideoDialog()
            // Setting this fragment as the listener routes the dialog's answer into onConfirmed.
            // The flag and previous number travel with the dialog so the flow can remember that a
            // delete is pending.
            disableDialog.listener = this
            val args = Bundle()
            args.putBoolean("DELETE_CONTACT_ON_COMPLETION", true)
            args.putString("PREVIOUS_PRIMARY_CONTACT", invitedContact?.number)
            disableDialog.arguments = args
            // If the fragment has no activity, the transaction is null and no dialog is shown.
            transaction?.let { disableDialog.show(it, "ConfirmDisablePrimaryVideoFrag") }
            return
        } else {

            progressHud?.show()
            contact?.number?.let { number ->
                val phoneNumber = number.digitsOnly()
                val procedure = ApiClient.procedureApi()
                val token = SessionStore.getToken()
                try {
                    GlobalScope.launch {
                        deleteContactCoroutine(
                            procedure,
                            phoneNumber,
                            token,
                            this@ContactDetailsFragment
                        )
                    }
                } catch (e: Exception) {
                    dismissProgressHud()
                    handleRequestError(this, e, null)
                }
            }
        }
    }

    /**
     * A cancel does nothing. A confirm opens the primary contact selector and passes it the
     * current number, the delete flag and the "pri_vid_en" preference (absent means false). It
     * also passes the original contact argument, so the flow can come back to this contact.
     */
    override fun onConfirmed(confirmed: Boolean, deleteContactOnCompletion: Boolean) {
        if (!confirmed) return
        else {
            val bundle = Bundle()
            bundle.putString("PREVIOUS_PRIMARY_CONTACT", invitedContact?.number)
            bundle.putBoolean("DELETE_CONTACT_ON_COMPLETION", deleteContactOnCompletion)
            val primaryVideoEnabled = AppPrefs.getBoolean("pri_vid_en")
                ?: false
            bundle.putBoolean(
                "ADD_PRIMARY_PHONE_NUMBER_ARG",
                primaryVideoEnabled
            ) // Take them to the primary contact selector view
            bundle.putParcelable(
                "NEWLY_INVITED_CONTACTS_LIST",
                arguments?.getParcelable("NEWLY_INVITED_CONTACTS_LIST")
            )
            navController?.let { navigateSafely(it, R.id.contactsDetailsFragment_to_primary_contact_selector, bundle) }
        }
    }

    /**
     * Does nothing when the HUD was never created; otherwise it posts a FragmentMessageRunnable to
     * the activity's UI thread, so it can be called from the coroutines.
     */
    fun dismissProgressHud() {
        progressHud?.let {
            activity?.runOnUiThread(FragmentMessageRunnable(this, 0))
        }
    }

    /**
     * Updates the local state and the views before the server call, so the radio buttons change at
     * once. The request body carries both the new selected flag and the current invited flag, with
     * null read as false.
     */
    fun saveEnabledState(newEnabledState: Boolean) {
        invitedContact?.selected = newEnabledState
        updateViews()


        // Save the enabled state of the contact on the server.
        progressHud?.show()
        val contactDetails = ServerContactDetails(
            invitedContact?.selected ?: false, invitedContact?.invited ?: false,
        )

        val procedure = ApiClient.procedureApi()
        val token = SessionStore.getToken()
        // If the number is missing, no request is sent.
        val phoneNumber = invitedContact?.number?.let { it.digitsOnly() }
        phoneNumber?.let {
            try {
                GlobalScope.launch {
                    editContactCoroutine(
                        procedure, token, phoneNumber, contactDetails,
                        this@ContactDetailsFragment
                    )
                }
            } catch (e: Exception) {
                // On a launch failure, a ContactDetailsRefreshAction is posted to the UI thread
                // and the error is reported with no retry action.
                context?.runOnUiThread(ContactDetailsRefreshAction(this))
                handleRequestError(
                    this,
                    e,
                    null
                )
            }
        }
    }

    /**
     * Builds a fresh bundle that carries only the USER_OR flag from this fragment's arguments
     * (false if absent) and posts a FragmentRunnable with it on the UI thread.
     */
    fun showUpdatesScreen() {

        val bundle = Bundle()
        bundle.putBoolean(
            "com.easereceiverapp.velrivo.USER_OR",
            arguments?.getBoolean("com.easereceiverapp.velrivo.USER_OR") ?: false
        )
        activity?.runOnUiThread(FragmentRunnable(this, bundle, 0))
    }

    /**
     * Redraws everything from invitedContact. A contact with no name shows the formatted number in
     * the name slot and hides the number line; a named contact shows the number beneath it, blue
     * and bold when verified.
     */
    fun updateViews() {
        invitedContact?.let {
            nameContainer.visibility = View.VISIBLE
            contactPhoneNumber.text = it.number
            contactName.text = it.name
            var formattedNumber: String? = it.formattedNumber
            // Drop a leading country code "1"
            if (formattedNumber?.first().toString() == "1") {
                formattedNumber = formattedNumber?.drop(1)
            }
            val isVerified = it.verified == true
            if (isVerified) {
                // A verified contact gets the localized mobile label as a prefix, giving for
                // example "<mobile> 5551234"; if the context is gone, the label part reads "null".
                formattedNumber = "${context?.getString(R.string.mobile)} $formattedNumber"
            }
            val name = it.name

            if (name.isNullOrEmpty()) {
                contactPhoneNumber.visibility = View.GONE
                contactName.text = formattedNumber
            } else {
                contactPhoneNumber.text = formattedNumber
                contactPhoneNumber.visibility = View.VISIBLE
                context?.let { context ->
                    if (isVerified) {
                        contactPhoneNumber.setTextColor(context.getColor(R.color.menuBlue))
                        contactPhoneNumber.typeface = Typeface.DEFAULT_BOLD
                    } else {
                        contactPhoneNumber.setTextColor(context.getColor(R.color.added_contact_tex_view_color))
                        contactPhoneNumber.typeface = Typeface.DEFAULT
                    }
                }
            }
            // selected marks the enable option and otherwise the disable option, so exactly one
            // radio is on.
            if (it.selected) {
                enableImageView.setImageResource(R.drawable.radio_on)
                disableImageView.setImageResource(R.drawable.radio_off)
            } else {
                enableImageView.setImageResource(R.drawable.radio_off)
                disableImageView.setImageResource(R.drawable.radio_on)
            }
            // The main video tag shows only when the contact is the primary video contact and the
            // "VC_OPT_KEY" preference is true; this repeats the check from onViewCreated so a
            // redraw cannot reveal it when the option is off.
            mainVideoContactTag.visibility = if (it.invited) {
                val vcOpt = AppPrefs.getBoolean("VC_OPT_KEY")
                if (vcOpt != null && vcOpt)
                    View.VISIBLE
                else
                    View.GONE
            }
            else
                View.GONE
        }
    }

 }
