/*
 * Shows a preview of the confirmation SMS with the sender's name and, once the user consents,
 * either navigates on or starts server requests. onViewCreated picks the navigation graph from
 * IS_ER_PATIENT, shows a progress HUD, resolves the sender name from stored preferences or a
 * background request, and fills savedContacts from recent contacts or from the arguments. proceed
 * chooses between direct navigation and starting sendConfirmationSms and checkProcedureStatus in
 * GlobalScope coroutines, which receive this fragment. showError, dismissProgress and the
 * navigation helpers post their UI work with runOnUiThread, so they can also be called from those
 * coroutines.
 */
package applications.ease.com.easereceiverapp.invitecontacts

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.sound.SoundHolder
import androidx.navigation.NavController
import androidx.navigation.Navigation
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import common.AgreeTextClickListener
import common.TermsClickListener
import app.contacts.ContactPhone
import app.contacts.NameLookupCallback
import app.contacts.RecentContacts
import app.contacts.checkProcedureStatus
import app.contacts.fetchContacts
import app.contacts.RetryClickListener
import app.contacts.SmsConfirmationBackClickListener
import app.contacts.SmsConsentClickListener
import app.contacts.SurveyOrSmsSubmitListener
import app.errorui.FullNameFormatter
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import app.errorui.getPrimaryFullName
import app.errorui.handleRequestError
import app.errorui.makeLinks
import app.errorui.navigateSafely
import app.errorui.phoneNumbersMatch
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import preferences.AppPrefs
import network.ApiClient
import session.SessionStore
import org.jetbrains.anko.runOnUiThread
import app.velrivo.async.BackPressListener
import app.velrivo.async.CountdownListener
import kotlin.jvm.internal.Ref

/**
 * Implements CountdownListener and BackPressListener, so the host can notify it when a countdown
 * ends or back is pressed.
 */
class SMSConfirmationFragment : Fragment(), CountdownListener, BackPressListener {
    lateinit var smsTermsTextView: TextView
    lateinit var agreeCheckBox: CheckBox
    lateinit var yesButton: Button
    lateinit var noButton: Button
    var navController: NavController? = null
    /**
     * Read from RESEND_TO_CONTACTS_ARG and stays true when that argument is absent.
     */
    var resendToContacts = true
    /**
     * Filled once in onViewCreated; elements may be null. updateSavedContacts marks matching
     * entries and sends the whole list on as SAVED_CONTACTS_ARG.
     */
    val savedContacts = ArrayList<ContactPhone?>()
    /**
     * When true, proceed navigates to the contact details screen and the no button reads "cancel"
     * instead of "review contacts".
     */
    var singleInvitationMode = false
    /**
     * When true, proceed goes to the add-contact screen without any request, and the flag is
     * passed on as updateScreenNeverDisplayed.
     */
    var firstTime = false
    /**
     * Shown as soon as the view is created and hidden only through dismissProgress.
     */
    var progressHud: KProgressHUD? = null
    lateinit var backSMSConfirmation: TextView
    lateinit var agreeSMSTermsTextView: TextView
    lateinit var smsMessage: TextView
    lateinit var smsBubbleView: ImageView
    lateinit var msgContainer: RelativeLayout

    /**
     * Opens VelriVoActivity, records UPDATE_SCREEN in preferences and finishes the host activity,
     * which removes it from the back stack.
     */
    override fun onCountdownFinished() {
        val updateScreens = Intent(activity, VelriVoActivity::class.java)
        startActivity(updateScreens)
        AppPrefs.putString("UPDATE_SCREEN", "currentscreen")
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sms_confirmation, container, false)
    }

    /**
     * navController must be set here before proceed or any navigation helper runs, because they
     * all go through it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        yesButton = view.findViewById(R.id.yesButton)
        agreeCheckBox = view.findViewById(R.id.agreeCheckBox)
        smsTermsTextView = view.findViewById(R.id.smsTermsTextView)
        backSMSConfirmation = view.findViewById(R.id.backSMSConfirmation)
        smsMessage = view.findViewById(R.id.smsMessage)
        smsBubbleView = view.findViewById(R.id.smsBubbleView)
        msgContainer = view.findViewById(R.id.msgContainer)

        noButton = view.findViewById(R.id.noButton)
        agreeSMSTermsTextView = view.findViewById(R.id.agreeSMSTermsTextView)
        // Determine mode and set appropriate navController
        val isErPatient = arguments?.getBoolean("IS_ER_PATIENT") ?: false

        if(isErPatient){
           navController = Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)
        }else{
            navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)

        }

        // The HUD is shown before any request starts; showError and the request code hide it
        // through dismissProgress.
        val hud = KProgressHUD.create(requireActivity())
        hud.setAnimationSpeed(2)
        hud.setDimAmount(.5f)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressHud = hud
        progressHud?.show()

        // The name goes into the SMS preview, which NameLookupCallback shows once it is known.
        val senderName = Ref.ObjectRef<String>()
        // NameLookupCallback gets both this fragment and the shared reference, so it can be
        // invoked later from the network path or right away from the stored names.
        val showSenderName : (String?) -> Unit = NameLookupCallback(this, senderName)
        val clientFirstname = AppPrefs.getString("applications.ease.com.easereceiverapp.registeruser.FIRST_NAME")
        val clientLastname = AppPrefs.getString("applications.ease.com.easereceiverapp.registeruser.LAST_NAME")
        // Both names must be stored; if either is missing, for example first name "Ann" with no
        // last name, the full name is requested from the server instead.
        if( clientFirstname == null || clientLastname == null){
            // The name is not stored locally, so it is requested instead
            val formatter = FullNameFormatter(showSenderName)
            val api = ApiClient.procedureApi()
            val userID = SessionStore.getUserId()
            try {
                // The coroutine runs in GlobalScope, so it is not cancelled when this fragment is
                // destroyed.
                GlobalScope.launch { getPrimaryFullName(api, userID, formatter) }
            } catch (exc: Exception){
            }
        }else{
            // Stored names "Ann" and "Lee" give "Ann Lee".
            showSenderName.invoke("$clientFirstname $clientLastname")
        }

        // Bundle.getBoolean returns its default when the key is missing, so both the default
        // argument and the elvis give true.
        resendToContacts = arguments?.getBoolean("RESEND_TO_CONTACTS_ARG", true) ?: true
        firstTime = arguments?.getBoolean("firstTime") ?: false
        singleInvitationMode = arguments?.getBoolean("SINGLE_INVITATION_MODE_ARG") ?: false
        // Comparing with true treats a null result as false. Only one source fills the list:
        // recent contacts when the flag is set, otherwise the passed arguments.
        if (AppPrefs.getBoolean("SEND_SMS_TO_SCHEDULED_INVITEES") == true) {
            RecentContacts.load().let {
                if (it.size > 0) savedContacts.addAll(it)
            }
        } else ((arguments?.getParcelableArrayList<ContactPhone>("SAVED_CONTACTS_ARG"))?.let {
            if (it.size > 0) {
                savedContacts.addAll(it)
            }
        })

        yesButton.setOnClickListener(SmsConsentClickListener(this, 0))
        noButton.setOnClickListener(SmsConfirmationBackClickListener(this))
        // The label follows the mode because the same button either cancels a single invitation or
        // returns to the contact review.
        noButton.text = if (singleInvitationMode) getString(R.string.cancel) else getString(R.string.review_contacts)

        backSMSConfirmation.setOnClickListener(SurveyOrSmsSubmitListener(this, 0))
        // Each pair links a phrase inside the terms text to the listener that handles a tap on it.
        smsTermsTextView.makeLinks(
            Pair(getString(R.string.privacy), RetryClickListener(this, 0)),
            Pair(getString(R.string.terms), TermsClickListener(this, 1)))

        agreeSMSTermsTextView.setOnClickListener(AgreeTextClickListener(this, 1))
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Navigates to the next screen, or starts the confirmation requests
     */
    fun proceed() {
        // Single-invitation mode forwards only the invited contact and the USER_OR flag to the
        // contact details screen.
        if (singleInvitationMode) {
            navController?.let {
                navigateSafely(
                    it,
                    R.id.action_SMSconfirmFrag_to_contact_details_fragment,
                    Bundle().apply {
                        this.putParcelable(
                            "NEWLY_INVITED_CONTACTS_LIST",
                            arguments?.getParcelable("NEWLY_INVITED_CONTACTS_LIST")
                        )
                        this.putBoolean(
                            "com.easereceiverapp.velrivo.USER_OR",
                            arguments?.getBoolean("com.easereceiverapp.velrivo.USER_OR") ?: false
                        )
                    }
                )
            }
        } else {
            if (firstTime) {
                navigateToAddContact()
            } else {
                // The API client and session values are read here, before the coroutine starts,
                // and handed to checkProcedureStatus.
                val api = ApiClient.procedureApi()
                val userID = SessionStore.getUserId()
                val secretKey = SessionStore.getSecretKey()
                // sendConfirmationSms launches its own coroutine, so fetchContacts and
                // checkProcedureStatus run side by side and nothing here orders them.
                activity?.runOnUiThread {
                    sendConfirmationSms()
                }
                try {
                    GlobalScope.launch { checkProcedureStatus(api, this@SMSConfirmationFragment, userID, secretKey) }
                } catch (exp : Exception){
                    dismissProgress()
                }
            }
        }
    }

    /**
     * Runs only while the fragment has a context; it hides the progress HUD, plays the error sound
     * and then passes the exception to handleRequestError.
     */
    fun showError(exp : Exception?) {
        context?.runOnUiThread {
            dismissProgress()
            try {
                // MediaPlayer.create returns null when it cannot prepare the sound, hence the
                // null-safe calls; any exception here is swallowed so handleRequestError below
                // still runs.
                val mp: MediaPlayer? = MediaPlayer.create(MyApplication.instance.applicationContext, R.raw.softbellerror)
                SoundHolder.player = mp
                mp?.setOnCompletionListener(PlaybackCompletionListener())
                MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)

            } catch (e: Exception) {

            }

            handleRequestError(exp, null)
        }
    }

    /**
     * Always marks the add-contact screen as opened from updates, and adds the newly invited list
     * only when the arguments carry one.
     */
    fun navigateToAddContact() {
        val bundle = Bundle()
        bundle.putBoolean("com.easereceiverapp.velrivo.IS_SOURCE_UPDATES", true)
        bundle.putBoolean("com.easereceiverapp.velrivo.updateScreenNeverDisplayed", firstTime)
        val isErPatient = arguments?.getBoolean("IS_ER_PATIENT") ?: false
        bundle.putBoolean("IS_ER_PATIENT", isErPatient)

        val contactList = this.arguments?.getParcelableArrayList<ContactPhone>("NEWLY_INVITED_CONTACTS_LIST")
        if (contactList != null) {
            bundle.putParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST", contactList)
        }

        context?.runOnUiThread {
            navController?.let {
                navigateSafely(it, R.id.action_SMSconfirmFrag_to_addContactFragment, bundle )
            }
        }

    }
    /**
     * Does nothing when there is no HUD or no activity; otherwise the dismissal is posted to the
     * UI thread, so callers on background threads can use it.
     */
    fun dismissProgress() {
        progressHud?.let {
            activity?.runOnUiThread {
                it.dismiss()
            }
        }
    }

    /**
     * privacy true puts PRIVACY true and TERMS false; false gives the reverse, so exactly one
     * preview flag is set.
     */
    fun navigateToPreview(privacy: Boolean) {
        val bundle = Bundle().apply {
            this.putBoolean("PREVIEW_MODE_PRIVACY_ARG", privacy)
            this.putBoolean("PREVIEW_MODE_TERMS_ARG", !privacy)

            // NEWLY_INVITED_CONTACTS_LIST is written twice; the later list put replaces the single
            // parcelable in the Bundle.
            this@SMSConfirmationFragment.arguments?.let { args ->
                this.putParcelable("NEWLY_INVITED_CONTACTS_LIST", args.getParcelable("NEWLY_INVITED_CONTACTS_LIST"))
                // Bundle.getBoolean yields false for a missing key, so absent flags travel on as
                // false.
                this.putBoolean("com.easereceiverapp.velrivo.USER_OR", args.getBoolean("com.easereceiverapp.velrivo.USER_OR"))
                this.putBoolean(
                    "RESEND_TO_CONTACTS_ARG",
                    args.getBoolean("RESEND_TO_CONTACTS_ARG")
                )
                this.putBoolean(
                    "SINGLE_INVITATION_MODE_ARG",
                    args.getBoolean("SINGLE_INVITATION_MODE_ARG")
                )
                this.putBoolean("firstTime", args.getBoolean("firstTime"))
                this.putString("SINGLE_PHONE_NUMBER_ARG", args.getString("SINGLE_PHONE_NUMBER_ARG")
                )
                this.putParcelableArrayList(
                    "SAVED_CONTACTS_ARG",
                    args.getParcelableArrayList("SAVED_CONTACTS_ARG")
                )
                this.putParcelableArrayList(
                    "NEWLY_INVITED_CONTACTS_LIST",
                    args.getParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST")
                )
            }
        }
        context?.runOnUiThread {
            navController?.let {
                navigateSafely(it, R.id.action_confirmSMSFragment_to_termsFrag, bundle)
            }
        }
    }

    companion object {
        /**
         * Starts the confirmation request and shows the error if it cannot be started.
         */
        fun SMSConfirmationFragment.sendConfirmationSms() {
            val api = ApiClient.procedureApi()
            val userId = SessionStore.getUserId()
            try {
                GlobalScope.launch { fetchContacts(this@sendConfirmationSms, api, userId) }
            } catch (exp: Exception) {
                showError(exp)
            }
        }

        /**
         * Marks the saved contacts whose numbers match the given contacts as selected and navigates on.
         */
        fun SMSConfirmationFragment.updateSavedContacts(contacts: List<ContactPhone?>) {
            // For example, with saved A (555-1234) and B (555-9999) and given contacts holding
            // 555-1234, only A is marked selected, as decided by phoneNumbersMatch; null entries
            // are left as they are.
            savedContacts.listIterator().also { iterator ->
                while (iterator.hasNext()) {
                    val contact = iterator.next()
                    if (contacts.any { phoneNumbersMatch(it?.number, contact?.number) }) {
                        contact?.selected = true
                        // Writes the same element back in place, so the list keeps its order and
                        // size.
                        iterator.set(contact)
                    }
                }
            }
            val bundle = Bundle().apply {
                putParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST", arguments?.getParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST"))
                putParcelableArrayList("SAVED_CONTACTS_ARG", savedContacts)
                putBoolean("ADD_PRIMARY_NUMBER_ARG", false)
            }
            context?.runOnUiThread {
                // navController!! requires onViewCreated to have run; the updated savedContacts
                // travel to the video contacts screen with ADD_PRIMARY_NUMBER_ARG set to false.
                navigateSafely(navController!!, R.id.navigateToVideoContacts, bundle)
            }
        }
    }
}
