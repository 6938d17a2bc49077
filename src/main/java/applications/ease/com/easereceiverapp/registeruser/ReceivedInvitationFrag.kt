/*
 * Collects a phone number and an access code typed across four fields, and enables Join only when
 * both look complete. On Join it validates the phone, shows the progress HUD, checks connectivity
 * off the main thread, builds a JSON body and runs JoinUserContinuation in a second coroutine. The
 * fourth code field's watcher is given this fragment as its AccessCodeCollector, so finishing the
 * code calls collectAccessCode, which can start the join by itself. All view fields are lateinit
 * and bound in onViewCreated, so every other method needs that to have run first. The
 * FOLLOW_ADDITIONAL_PATIENT_KEY argument relabels the back button to cancel and adds the session
 * user id to the request.
 */
package applications.ease.com.easereceiverapp.registeruser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import callbacks.AccessCodeCollector
import com.cyrilin.receiver.R
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiClient
import services.NetworkUtils
import session.SessionStore
import preferences.AppPrefs
import app.invite.tasks.ConnectClickListener
import app.invite.tasks.FollowPhoneEditorActionListener
import app.invite.tasks.HideProgressRunnable
import app.invite.tasks.JoinUserContinuation
import app.invite.tasks.NoConnectivityRunnable
import app.invite.tasks.ShowProgressRunnable
import app.errorui.CodeFieldKeyListener
import app.errorui.CodeFieldTextWatcher
import app.errorui.DismissDialogListener
import utils.OpenUpdatesListener
import app.errorui.hideKeyboard
import app.errorui.isValidPhone
import app.errorui.navigateSafely

class ReceivedInvitationFrag : Fragment(), AccessCodeCollector, OpenUpdatesListener {
    private lateinit var openBrowserTermsButton: ImageView
    private lateinit var joinButton: Button
    private lateinit var backToTermsButton: TextView
    lateinit var overlayImage: ImageView
    lateinit var phoneNumberField: EditText
    lateinit var confirmationLayout: RelativeLayout
    private lateinit var continueMultipleProcedureButton: Button
    lateinit var firstCodeField: EditText
    private lateinit var secondCodeField: EditText
    private lateinit var thirdCodeField: EditText
    private lateinit var fourthCodeField: EditText
    private lateinit var containerLayout: ConstraintLayout
    /**
     * Rebuilt by collectAccessCode. It is still "" if Join is pressed before that runs, and it is
     * sent as "" if null.
     */
    private var accessCode: String? = ""
    /**
     * Read from the fragment arguments. When true, joinButtonPressed adds the session user id as
     * accessId.
     */
    var followAdditionalPatient = false
    /**
     * Null until onViewCreated creates it. hideProgress and the spinner step in joinButtonPressed
     * do nothing while it is null.
     */
    var progressHud: KProgressHUD? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_received_invitation, container, false)
    }

    override fun onViewCreated(view: View, saveInstanceState: Bundle?) {
        super.onViewCreated(view, saveInstanceState)
        backToTermsButton = view.findViewById(R.id.backToTermsFragBtn)
        openBrowserTermsButton = view.findViewById(R.id.openBrowserTermsFragBtn)
        joinButton = view.findViewById(R.id.joinButton)
        continueMultipleProcedureButton = view.findViewById(R.id.continueMultipleProcedure)
        overlayImage = view.findViewById(R.id.overlayReceivedInvitation)
        confirmationLayout = view.findViewById(R.id.joinMultipleConfirmation)
        phoneNumberField = view.findViewById(R.id.followPatientPhoneNumberEditText)
        firstCodeField = view.findViewById(R.id.codeField1)
        secondCodeField = view.findViewById(R.id.codeField2)
        thirdCodeField = view.findViewById(R.id.codeField3)
        fourthCodeField = view.findViewById(R.id.codeField4)
        containerLayout = view.findViewById(R.id.viewContainer)

        progressHud = KProgressHUD.create(activity as Activity).apply {
            setAnimationSpeed(2)
            setDimAmount(0.5f)
            setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        }

        arguments?.let {
            // Bundle.getBoolean returns false when the key is absent, so a missing flag means a
            // plain single-patient join.
            followAdditionalPatient = it.getBoolean("FOLLOW_ADDITIONAL_PATIENT_KEY")
            if (followAdditionalPatient) {
                backToTermsButton.text = getString(R.string.cancel)
            }
        }

        backToTermsButton.setOnClickListener(ConnectClickListener(this))
        openBrowserTermsButton.setOnClickListener {
            openUpdatesScreen()
        }

        // Join button onclick actions
        joinButton.setOnClickListener {
            joinButtonPressed()
        }

        continueMultipleProcedureButton.setOnClickListener{
            navigateToFollowMore()
        }

        // Setting even an empty listener makes the overlay clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        overlayImage.setOnClickListener{

        }

        // All three callbacks re-check the button. beforeTextChanged sees the old text, and the
        // other two see the new text.
        phoneNumberField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateJoinButtonState()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                updateJoinButtonState()
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateJoinButtonState()
            }
        })

        // Each watcher gets the next field. Only the last one gets this fragment, which is how
        // collectAccessCode is reached.
        firstCodeField.addTextChangedListener(CodeFieldTextWatcher(firstCodeField, secondCodeField, null))
        secondCodeField.addTextChangedListener(CodeFieldTextWatcher(secondCodeField, thirdCodeField, null))
        thirdCodeField.addTextChangedListener(CodeFieldTextWatcher(thirdCodeField, fourthCodeField, null))
        fourthCodeField.addTextChangedListener(CodeFieldTextWatcher(fourthCodeField, null, this))

        // Each key listener gets the previous field. The first one has none.
        firstCodeField.setOnKeyListener(CodeFieldKeyListener(firstCodeField, null))
        secondCodeField.setOnKeyListener(CodeFieldKeyListener(secondCodeField, firstCodeField))
        thirdCodeField.setOnKeyListener(CodeFieldKeyListener(thirdCodeField, secondCodeField))
        fourthCodeField.setOnKeyListener(CodeFieldKeyListener(fourthCodeField, thirdCodeField))

        // Sets the initial state, which is disabled while the fields are empty.
        updateJoinButtonState()
        // The formatter can insert separators, and updateJoinButtonState counts those characters
        // in its length check.
        phoneNumberField.addTextChangedListener(PhoneNumberFormattingTextWatcher("US"))
        phoneNumberField.setOnEditorActionListener(FollowPhoneEditorActionListener(this))

        containerLayout.setOnClickListener {
            hideKeyboard()
        }
    }

    override fun collectAccessCode() {
        // The first field assigns rather than appends, so calling this again does not pile up old
        // input. For example, "a", "b", "c", "d" gives "ABCD".
        firstCodeField.text?.toString()?.let { accessCode = it.uppercase() }
        secondCodeField.text?.toString()?.let { accessCode += it.uppercase() }
        thirdCodeField.text?.toString()?.let { accessCode += it.uppercase() }
        fourthCodeField.text?.toString()?.let { accessCode += it.uppercase() }
        hideKeyboard()
        updateJoinButtonState()
        // A complete code starts the join by itself only when the phone length check has also
        // passed.
        if (joinButton.isEnabled) {
            joinButtonPressed()
        }
    }

    override fun openUpdatesScreen() {
        // Starts the new activity before finishing the host, so Back does not return to this
        // screen.
        val nextScreen = Intent(activity, VelriVoActivity::class.java)
        startActivity(nextScreen)
        AppPrefs.putString("UPDATE_SCREEN", "currentscreen")
        activity?.finish()
    }

    fun navigateToFollowMore() {
        // Looks up the controller of the nav host with id nav_screen_updates inside the host
        // activity's view tree.
        val navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        val subNavActionId = R.id.follow_more
        navigateSafely(navController, subNavActionId)
    }

    fun hideProgress(){
        if(progressHud != null) {
            // Posted to the UI thread because this is also called from the background coroutine in
            // joinButtonPressed.
            activity?.runOnUiThread(HideProgressRunnable(this))
        }
    }
    /**
     * Code to run when the Join button is pressed
     */
    fun joinButtonPressed(){
        // An invalid number shows a dialog that cannot be cancelled, so only OK dismisses it. The
        // early return skips the network call entirely.
        if(!isValidPhone(phoneNumberField.text.toString())){
            activity?.let {
                val invitationMessage = resources.getString(R.string.invalid_phone_number_registration_title_text)
                val okText = getString(R.string.ok_invitation_string)
                val builder = AlertDialog.Builder(it)
                builder
                    .setMessage(invitationMessage)
                    .setCancelable(false)
                    .setPositiveButton(okText, DismissDialogListener())
                val alertDialog = builder.create()
                alertDialog.setTitle(null)
                alertDialog.show()
            }
            return
        }

        // Show spinner
        if(progressHud != null) {
            // Shown before the coroutine starts, so the user sees the spinner while connectivity
            // is checked.
            activity?.runOnUiThread(ShowProgressRunnable(this))
        }

        GlobalScope.launch {
            var networkAvailable = false
            withContext(Dispatchers.Default) {
                // If the fragment has lost its activity, the block exits early and
                // networkAvailable stays false, so the no-connectivity path is taken.
                networkAvailable = NetworkUtils.isConnected(activity ?: return@withContext)
            }
            if (!networkAvailable) {
                // Runs the no-connectivity handling on the UI thread and stops, so no request is
                // built.
                activity?.runOnUiThread(NoConnectivityRunnable(this@ReceivedInvitationFrag))
                return@launch
            }
            try {
                // Removes every non-digit, so "(555) 123-4567" becomes "5551234567".
                val phoneNumberText =
                    phoneNumberField.text.toString().replace("[^\\d]".toRegex(), "")
                        .replace("[\\s]".toRegex(), "")
                var patientAccessId: String? = null
                if (followAdditionalPatient) {
                    // An empty id is left out of the request body below.
                    patientAccessId = SessionStore.getUserId()
                }
                // accessId is added only when it is non-empty, so a plain join sends just the
                // access code and phone number.
                val jsonBody = JsonObject().apply {
                    addProperty("accessCode", accessCode ?: "")
                    addProperty("phoneNumber", phoneNumberText)
                    if (!patientAccessId.isNullOrEmpty()) {
                        addProperty("accessId", patientAccessId)
                    }
                }
                val apiInterface = ApiClient.procedureApi()
                // Runs in its own coroutine. Exceptions thrown inside it are not caught by the
                // surrounding try, which covers only building the body and getting the API.
                GlobalScope.launch { JoinUserContinuation(apiInterface, jsonBody, this@ReceivedInvitationFrag).invoke() }
            } catch (e: Exception) {
                // Hides the spinner if building the request fails, so the UI is not left blocked.
                hideProgress()
            }
        }
    }
    /**
     * Method to update the state of the Join Button
     * based on the data from the text fields
     */
    fun updateJoinButtonState(){
        // The check uses the raw, possibly formatted, text length and needs more than 9
        // characters. For example, "555123456" (9 characters) leaves the button disabled, and one
        // more digit enables it.
        if((phoneNumberField.text?.length ?: 0) > 9 && firstCodeField.text.isNotEmpty()
            && secondCodeField.text.isNotEmpty() && thirdCodeField.text.isNotEmpty()
            && fourthCodeField.text.isNotEmpty()){
            // The background and the enabled flag are switched together, so the button's look
            // always matches whether it can be tapped.
            joinButton.setBackgroundResource(R.drawable.get_started_selector)
            joinButton.isEnabled = true
        }else{
            joinButton.setBackgroundResource(R.drawable.gray_button_disabled)
            joinButton.isEnabled = false
        }
    }
}
