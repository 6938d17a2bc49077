/*
 * Runs the patient registration form: first name, last name, date of birth, registration date and
 * phone number, plus an SMS-consent checkbox. Focus, click, key and text-watcher callbacks feed a
 * shared validateField routine that toggles per-field error containers and, through
 * updateSubmitButton, enables or disables the register button. The two date fields open a
 * DateSelectorFrag in an overlay container, and the picked date comes back as a broadcast that
 * dateChangeReceiver handles only while the fragment is resumed. Submitting shows
 * ConfirmPhoneNumberFragment, whose callback, proceedToConfirmation, packs the trimmed values into
 * a bundle and navigates to the confirmation screen.
 */
package applications.ease.com.easereceiverapp.registeruser

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.contacts.ActionClickListener
import app.contacts.SmsConsentClickListener
import app.errorui.DismissDialogListener
import app.errorui.hideKeyboard
import app.errorui.isValidPhone
import app.errorui.makeLinks
import app.errorui.navigateSafely
import app.invite.tasks.BackgroundTask
import app.invite.tasks.PhoneNumberConfirmedListener
import app.invite.tasks.ConfirmPhoneNumberFragment
import app.invite.tasks.FirstNameEditorListener
import app.invite.tasks.FragmentCallback
import app.invite.tasks.LastNameEditorListener
import app.invite.tasks.RegistrationHelpDialog
import app.invite.tasks.ScrollTouchListener
import app.velrivo.async.CountdownListener
import com.cyrilin.receiver.R
import java.util.regex.Pattern

/**
 * Acts as its own listener for clicks, focus, keys and text changes, so each callback branches on
 * the view id or on which field has focus.
 */
class RegisterPatientFrag : Fragment(), TextWatcher, View.OnClickListener,View.OnFocusChangeListener,View.OnKeyListener, PhoneNumberConfirmedListener, CountdownListener {
    // Variables
    private lateinit var  scrollView : ScrollView
    /**
     * Set in onViewCreated from the activity's registration nav host; it stays null until then,
     * and the navigation calls use safe calls.
     */
    private var  navController: NavController? = null
    private lateinit var  firstNameEditText: EditText
    private lateinit var  lastNameEditText: EditText
    /**
     * Both date fields are typed as TextView because they are filled only through the date picker
     * broadcast, never by typing.
     */
    private lateinit var dateOfBirthEditText: TextView
    private lateinit var  registrationDateEditText: TextView
    private lateinit var  phoneNumberEditText: EditText
    private lateinit var  registerUserButton: Button
    private lateinit var  backgroundLayout: ConstraintLayout
    private lateinit var  backToTermsButton: TextView
    private lateinit var openBrowserTermsButton: ImageView
    private lateinit var  fragmentContainer: FrameLayout
    private lateinit var  overlayView: ImageView
    private lateinit var  registrationStepOne: TextView
    lateinit var  agreeCheckBox: CheckBox
    private lateinit var  firstNameValidationContainer: FrameLayout
    private lateinit var  lastNameValidationContainer: FrameLayout
    private lateinit var  dobValidationContainer: FrameLayout
    private lateinit var  dorValidationContainer: FrameLayout
    private lateinit var  phoneValidationContainer: FrameLayout
    private lateinit var  agreeSmsTermsPart1: TextView
    private lateinit var  agreeSmsTermsPart2: TextView

    /**
     * Pairs registerReceiver in onResume with unregisterReceiver in onPause, so the receiver is
     * never registered twice or unregistered when absent.
     */
    private var receiverRegistered = false

    // =========================
    // VALIDATION HELPERS
    // =========================

    /**
     * Validates a text field and toggles its error container.
     * @param index Field index (1: First Name, 2: Last Name, 3: DOB, 4: Reg Date, 5: Phone)
     * @param showError Whether to show the error container (triggers shake) or just update internal state.
     */
    private fun validateField(index: Int, showError: Boolean): Boolean {
        // For the name fields, "empty" means no ASCII letter, per hasLetter; for example "123" or
        // "  " is treated as empty.
        val container: View
        val isEmpty: Boolean

        // Any index outside 1 to 5 throws, so callers must pass only those five values.
        when (index) {
            1 -> {
                container = firstNameValidationContainer
                isEmpty = !firstNameEditText.text.hasLetter()
            }
            2 -> {
                container = lastNameValidationContainer
                isEmpty = !lastNameEditText.text.hasLetter()
            }
            3 -> {
                container = dobValidationContainer
                isEmpty = dateOfBirthEditText.text?.isEmpty() == true
            }
            4 -> {
                container = dorValidationContainer
                isEmpty = registrationDateEditText.text?.isEmpty() == true
            }
            5 -> {
                container = phoneValidationContainer
                // An empty phone field is invalid at once; otherwise isValidPhone on the full text
                // decides.
                isEmpty =
                    if(phoneNumberEditText.text?.isEmpty() == true) true else !isValidPhone(phoneNumberEditText.text?.toString() ?: "")
            }
            else -> throw NoWhenBranchMatchedException()
        }

        // A valid field always hides its container, even when showError is false, so silent checks
        // such as allFieldsValid can still clear old errors.
        if (!isEmpty) {
            if (container.visibility != View.GONE) {
                // Just became valid
                container.visibility = View.GONE
            }
        } else {
            // The error is shown only when showError is set and it is not already visible, so the
            // shake plays once per transition rather than on every keystroke.
            if (container.visibility != View.VISIBLE && showError) {
                // Just became invalid, show error and shake
                container.visibility = View.VISIBLE
                context?.let {
                    container.startAnimation(AnimationUtils.loadAnimation(it, R.anim.shake))
                }
            }
        }
        // Returns true when the field passes, so callers can chain results with &&.
        return !isEmpty
    }

    /**
     * Short-circuits on the first invalid field, so later fields are not re-checked and their
     * containers are not touched on that call.
     */
    private fun allFieldsValid(): Boolean {
        // Check all fields 1 through 5 without showing errors
        return validateField(1, false) &&
                validateField(2, false) &&
                validateField(3, false) &&
                validateField(4, false) &&
                validateField(5, false)
    }

    /**
     * Shows the errors of the fields before the given one; any other value checks all five fields.
     */
    private fun showValidationErrors(currentStep: Int) {
        // Step n shows errors for fields 1 through n-1: for example step 4 flags first name, last
        // name and date of birth, but not the registration date being edited; step 0 or any other
        // value flags all five.
        when (currentStep) {
            2 -> {
                validateField(1, true)
            }
            3 -> {
                validateField(1, true)
                validateField(2, true)
            }
            4 -> {
                validateField(1, true)
                validateField(2, true)
                validateField(3, true)
            }
            5 -> {
                validateField(1, true)
                validateField(2, true)
                validateField(3, true)
                validateField(4, true)
            }
            else -> {
                validateField(1, true)
                validateField(2, true)
                validateField(3, true)
                validateField(4, true)
                validateField(5, true)
            }
        }
    }

    /**
     * Called after nearly every edit, focus change and date pick, so the button's look and its
     * enabled state always follow the silent check of all five fields.
     */
    private fun updateSubmitButton() {
        if (allFieldsValid()) {
            registerUserButton.setBackgroundResource(R.drawable.get_started_selector)
            registerUserButton.isEnabled = true
        } else {
            registerUserButton.setBackgroundResource(R.drawable.gray_button_disabled)
            registerUserButton.isEnabled = false
        }
    }

    // Date Receiver for date picker callbacks
    private val dateChangeReceiver = object : BroadcastReceiver() {
        // Closes the picker and brings back the register controls before checking the action, so
        // the overlay is dismissed even for an unexpected intent.
        override fun onReceive(context: Context?, intent: Intent?) {
            showRegisterControls()
            removeDateSelector()

            // Missing int extras default to 0, which would produce the text "0/0/0".
            if (intent != null && intent.action == "applications.ease.com.easereceiverapp.registeruser.ACTION") {
                val year: Int = intent.getIntExtra("applications.ease.com.easereceiverapp.registeruser.YEAR", 0)
                val month: Int = intent.getIntExtra("applications.ease.com.easereceiverapp.registeruser.MONTH", 0)
                val day: Int = intent.getIntExtra("applications.ease.com.easereceiverapp.registeruser.DAY", 0)
                val source = intent.getStringExtra("applications.ease.com.easereceiverapp.registeruser.SOURCE")

                // The SOURCE extra is compared with the same strings showDateSelector passes in
                // its arguments, so it tells which field the picked date belongs to.
                if (source == "applications.ease.com.easereceiverapp.registeruser.patientDateOfBirthEditText") {
                    dateOfBirthEditText.text =
                        String.format("%s/%s/%s", month, day, year)
                    openRegistrationDatePicker()
                } else if (source == "applications.ease.com.easereceiverapp.registeruser.patientRegistrationDateEditText") {
                    // Dates are formatted month/day/year without zero padding; for example month
                    // 3, day 7 and year 1990 give "3/7/1990", with the month used as received.
                    registrationDateEditText.text =
                        String.format("%s/%s/%s", month, day, year)
                    // Auto-focus phone number if it's empty
                    if (phoneNumberEditText.text?.isEmpty() == true) {
                        // Moves on to the phone field only when it is still empty, so an existing
                        // number is not put back into edit mode.
                        phoneNumberEditText.requestFocus()
                        val imm =
                            this@RegisterPatientFrag.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.showSoftInput(phoneNumberEditText, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
                // Runs for any intent with the expected action, including an unknown source,
                // because the date fields have no text watcher of their own.
                updateSubmitButton()
            }
        }
    }


    // =========================
    // LIFECYCLE METHODS
    // =========================

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_patient, container, false)
    }

    /**
     * Wires all the views and listeners, then restores any field values passed in arguments under
     * the same keys proceedToConfirmation writes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        agreeCheckBox = view.findViewById(R.id.agreeCheckBox)
        phoneNumberEditText = view.findViewById(R.id.patientPhoneNumberEditText)
        backgroundLayout = view.findViewById(R.id.frameLayoutBackgroundRegistrationFrag)
        backToTermsButton = view.findViewById(R.id.backToTermsFragBtn)
        openBrowserTermsButton = view.findViewById(R.id.openBrowserTermsFragBtn)
        dateOfBirthEditText = view.findViewById(R.id.patientDateOfBirthEditText)
        registrationDateEditText = view.findViewById(R.id.patientRegistrationDateEditText)
        firstNameEditText = view.findViewById(R.id.patientFirstNameEditText)
        lastNameEditText = view.findViewById(R.id.patientLastNameEditText)
        registerUserButton = view.findViewById(R.id.registerUserBtn)
        dobValidationContainer = view.findViewById(R.id.dobValidationContainer)
        phoneValidationContainer = view.findViewById(R.id.phoneNumberValidationContainer)
        fragmentContainer = view.findViewById(R.id.fragment)
        overlayView = view.findViewById(R.id.overlay)
        registrationStepOne = view.findViewById(R.id.registrationStepOne)
        scrollView = view.findViewById(R.id.scrollView)
        firstNameValidationContainer = view.findViewById(R.id.firstNameValidationContainer)
        lastNameValidationContainer = view.findViewById(R.id.lastNameValidationContainer)
        dorValidationContainer = view.findViewById(R.id.dorValidationContainer)
        agreeSmsTermsPart1 = view.findViewById(R.id.agreeSMSTermsTextViewPart1)
        agreeSmsTermsPart2 = view.findViewById(R.id.agreeSMSTermsTextViewPart2)

        // Uses the activity's nav host, not this fragment's own controller, so the navigation
        // calls work on the graph that hosts this screen.
        navController = (activity as Activity).findNavController(R.id.nav_registration_fragment)

        overlayView.setOnClickListener { 
            removeDateSelector()
            showRegisterControls()
        }
        backgroundLayout.setOnClickListener(this)
        backToTermsButton.setOnClickListener(this)
        openBrowserTermsButton.setOnClickListener(this)
        dateOfBirthEditText.setOnClickListener(this)
        registrationDateEditText.setOnClickListener(this)
        firstNameEditText.setOnClickListener(this)
        lastNameEditText.setOnClickListener(this)
        phoneNumberEditText.setOnClickListener(this)
        registerUserButton.setOnClickListener(this)
        dateOfBirthEditText.setOnFocusChangeListener(this)
        registrationDateEditText.setOnFocusChangeListener(this)
        firstNameEditText.setOnFocusChangeListener(this)
        lastNameEditText.setOnFocusChangeListener(this)
        phoneNumberEditText.setOnFocusChangeListener(this)
        firstNameEditText.setOnKeyListener(this)
        lastNameEditText.setOnKeyListener(this)
        phoneNumberEditText.setOnKeyListener(this)
        firstNameEditText.setOnEditorActionListener(FirstNameEditorListener(this))
        lastNameEditText.setOnEditorActionListener(LastNameEditorListener(this))
        Thread(BackgroundTask(this)).start()
        phoneNumberEditText.setOnEditorActionListener(FragmentCallback(this))
        firstNameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        lastNameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        agreeSmsTermsPart1.setOnClickListener(SmsConsentClickListener(this, 1))
        // Restore state from arguments
        val args = arguments
        val firstName = args?.getString("applications.ease.com.easereceiverapp.registeruser.FIRST_NAME")
        val lastName = args?.getString("applications.ease.com.easereceiverapp.registeruser.LAST_NAME")
        val dob = args?.getString("applications.ease.com.easereceiverapp.registeruser.DOB")
        val dor = args?.getString("applications.ease.com.easereceiverapp.registeruser.DATE")
        val pNum = args?.getString("applications.ease.com.easereceiverapp.registeruser.PHONE_NUMBER")

        // The values are restored before the text watchers are added, so restoring does not
        // trigger validation; onResume's updateSubmitButton sets the button for the restored
        // values.
        if (!firstName.isNullOrEmpty()) firstNameEditText.setText(firstName)
        if (!lastName.isNullOrEmpty()) lastNameEditText.setText(lastName)
        if (!dob.isNullOrEmpty()) dateOfBirthEditText.setText(dob)
        if (!dor.isNullOrEmpty()) registrationDateEditText.setText(dor)
        if (!pNum.isNullOrEmpty()) phoneNumberEditText.setText(pNum)

        // Register generic text watcher for button enablement
        firstNameEditText.addTextChangedListener(this)
        lastNameEditText.addTextChangedListener(this)
        phoneNumberEditText.addTextChangedListener(this)
        scrollView.setOnTouchListener(ScrollTouchListener(this, view))

        // Make SMS link clickable
        agreeSmsTermsPart2.makeLinks(Pair(getString(R.string.terms_registration_p3), ActionClickListener(this, 1)))
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Listens for date-picker broadcasts only while resumed, so a date sent while the fragment is
     * paused is not received.
     */
    override fun onResume() {
        super.onResume()
        if (!receiverRegistered) {
            val intentFilter = IntentFilter("applications.ease.com.easereceiverapp.registeruser.ACTION")
            getActivity()?.registerReceiver(dateChangeReceiver, intentFilter)
            receiverRegistered = true
        }

        // Initial button state check
        updateSubmitButton()
    }

    /**
     * Unregisters only when the flag shows a registration, which keeps a pause without a matching
     * resume from unregistering a receiver that was never registered.
     */
    override fun onPause() {
        super.onPause()
        if (receiverRegistered) {
            getActivity()?.unregisterReceiver(dateChangeReceiver)
            receiverRegistered = false
        }
    }

    // =========================
    // CLICK HANDLING
    // =========================

    override fun onClick(v: View?) {

        // A null view or an unlisted id matches no branch and does nothing.
        when (v?.id) {

            R.id.frameLayoutBackgroundRegistrationFrag -> {
                // Tapping the background dismisses the keyboard and any open date picker, and
                // brings back the register controls.
                hideKeyboard(view)
                hideKeyboard(view)
                removeDateSelector()
                showRegisterControls()
            }

            R.id.backToTermsFragBtn -> {
                hideKeyboard(backToTermsButton)
                navController?.navigateSafely(R.id.action_registerPatientFrag_to_connectFrag)
            }

            R.id.openBrowserTermsFragBtn -> {
                hideKeyboard(view)
                // The help dialog is shown only when the fragment is attached to an activity;
                // otherwise the transaction is null and nothing happens.
                val fm: FragmentManager? = activity?.supportFragmentManager
                val ft: FragmentTransaction? = fm?.beginTransaction()
                val helpDialog: DialogFragment = RegistrationHelpDialog()
                ft?.let { helpDialog.show(it,"RegistrationHelpFragment") }
            }

            // Clearing focus first keeps the keyboard from staying up, then the picker replaces
            // the register controls, and fields 1 and 2 show their errors.
            R.id.patientDateOfBirthEditText -> {
                dateOfBirthEditText.clearFocus()
                hideKeyboard(dateOfBirthEditText)
                showDateSelector("applications.ease.com.easereceiverapp.registeruser.patientDateOfBirthEditText")
                hideRegisterControls()
                showValidationErrors(3)
            }

            R.id.patientRegistrationDateEditText -> {
                registrationDateEditText.clearFocus()
                hideKeyboard(registrationDateEditText)
                showDateSelector("applications.ease.com.easereceiverapp.registeruser.patientRegistrationDateEditText")
                hideRegisterControls()
                showValidationErrors(4)
            }

            R.id.registerUserBtn -> {
                onRegisterClick()
            }

            // Tapping a typed field closes any open picker so it does not cover the keyboard.
            R.id.patientFirstNameEditText, R.id.patientLastNameEditText, R.id.patientPhoneNumberEditText->{
                removeDateSelector()
            }
        }
    }

    /**
     * Updates the button on both key down and key up for the three typed fields.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if ((view?.id == R.id.patientFirstNameEditText || view?.id == R.id.patientLastNameEditText || view?.id == R.id.patientPhoneNumberEditText) && event != null){
            if (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) {
                updateSubmitButton()
            }
        }
        // Always returns false, so the key event is never consumed and still reaches the EditText.
        return false
    }

    /**
     * Gaining focus on a field validates the fields before it, and losing focus validates the
     * field itself, so errors appear in step order down the form.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (view?.id) {
            R.id.patientFirstNameEditText -> {
                if (hasFocus) removeDateSelector()
                else validateField(1, true)
            }
            R.id.patientLastNameEditText -> {
                if (hasFocus) {
                    removeDateSelector()
                    showValidationErrors(2)
                } else validateField(2, true)
            }
            // The date fields open their picker on focus as well as on click.
            R.id.patientDateOfBirthEditText -> {
                if (hasFocus) {
                    openDateOfBirthPicker()
                }
            }
            R.id.patientRegistrationDateEditText -> {
                if (hasFocus) {
                    openRegistrationDatePicker()
                }
            }
            // Leaving the phone field flags it, then runs the full check, so every missing field
            // shows at that point.
            R.id.patientPhoneNumberEditText -> {
                if (hasFocus) {
                    removeDateSelector()
                    showValidationErrors(5)
                } else {
                    validateField(5, true)
                    showValidationErrors(0)
                }
            }
        }
    }

    // =========================
    // UI HELPERS
    // =========================

    private fun showDateSelector(source: String) {
        // Clean up any existing selector
        removeDateSelector()
        
        // Passes the source string so the picker's broadcast can say which date field to fill.
        val dateSelectorFragment = DateSelectorFrag()
        val bundle = Bundle().apply { putString("applications.ease.com.easereceiverapp.registeruser.SOURCE", source) }
        dateSelectorFragment.arguments = bundle

        // Any exception during the transaction is shown as a generic error dialog that cannot be
        // cancelled, and only if the fragment still has an activity.
        try {
            val ft: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // Replaces whatever is in the container under the tag "selectorFragment".
            ft?.replace(R.id.fragment, dateSelectorFragment, "selectorFragment")
            ft?.commit()

            fragmentContainer.visibility = View.VISIBLE
            overlayView.visibility = View.VISIBLE
        }catch(e: Exception) {
            // show error dialog
            val ctx = activity
            if(ctx!= null){
                //pop up alert dialog
                val message = getString(R.string.generic_error_msg)
                val okText = getString(R.string.ok_invitation_string)
                val title = getString(R.string.generic_error_title)
                val dialogBuilder = AlertDialog.Builder(ctx)
                dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(okText, DismissDialogListener())
                val alertDialog = dialogBuilder.create()
                alertDialog.setTitle(title)
                alertDialog.show()
            }
        }
    }

    /**
     * Called at the start of showDateSelector and from most dismiss paths: it hides the container
     * and overlay and brings back the register controls.
     */
    fun removeDateSelector() {
        val currentFragment = DateSelectorFrag()
        try {
            val ft: FragmentTransaction? = activity?.supportFragmentManager?.beginTransaction()
            ft?.remove(currentFragment)
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            ft?.commit()
            // The container and overlay become INVISIBLE rather than GONE, so they keep their
            // space in the layout.
            fragmentContainer.visibility = View.INVISIBLE
            overlayView.visibility = View.INVISIBLE
            showRegisterControls()
        }catch(e: Exception) {
            // show error dialog
            val ctx = activity
            if(ctx!= null){
                //pop up alert dialog
                val message = getString(R.string.generic_error_msg)
                val okText = getString(R.string.ok_invitation_string)
                val title = getString(R.string.generic_error_title)
                val dialogBuilder = AlertDialog.Builder(ctx)
                dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(okText, DismissDialogListener())
                val alertDialog = dialogBuilder.create()
                alertDialog.setTitle(title)
                alertDialog.show()
            }
        }
    }

    /**
     * Brings back the button and step label that hideRegisterControls hid while a picker is open.
     */
    fun showRegisterControls() {
        registerUserButton.isVisible = true
        registrationStepOne.isVisible = true
    }

    /**
     * isInvisible keeps both views' layout space, so the form does not shift while the picker
     * covers it.
     */
    fun hideRegisterControls() {
        registerUserButton.isInvisible = true
        registrationStepOne.isInvisible = true
    }

    /**
     * Does nothing for a null view; otherwise it hides the keyboard using that view's window
     * token.
     */
    private fun hideKeyboard(view: View?) {
        if (view != null) {
            val imm = getActivity()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // =========================
    // TEXT CHANGE VALIDATION
    // =========================

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // beforeTextChanged, onTextChanged and afterTextChanged all refresh the button, so it is
        // refreshed several times for each edit of a typed field.
        updateSubmitButton()
    }

    /**
     * Only the focused typed field is checked with errors shown, so text set while no field has
     * focus updates only the button.
     */
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Dynamic error checks while typing in active fields
        if (firstNameEditText.hasFocus()) validateField(1, true)
        else if (lastNameEditText.hasFocus()) validateField(2, true)
        else if (phoneNumberEditText.hasFocus()) validateField(5, true)

        // Font size management
        val views =
            arrayOf(phoneNumberEditText, firstNameEditText, lastNameEditText, dateOfBirthEditText, dateOfBirthEditText)
        // A focused empty field uses 15sp, which fits the hint, and switches to 20sp once it has
        // text.
        for (view in views) {
            if (view.hasFocus()) {
                if (view.text?.isEmpty() == true) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F) else view.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP, 20F)
            }
        }
        updateSubmitButton()
    }

    /**
     * Runs once the edit is applied, so the button sees the final text.
     */
    override fun afterTextChanged(s: Editable?) {
        updateSubmitButton()
    }

    // =========================
    // REGISTRATION SUBMISSION
    // =========================

    private fun onRegisterClick() {
        // An unchecked consent box stops submission and shakes the first consent line instead of
        // showing a field error.
        if (!agreeCheckBox.isChecked) {
            context?.let {
                agreeSmsTermsPart1.startAnimation(AnimationUtils.loadAnimation(it, R.anim.shake))
            }
            return
        }

        // Invalid fields end the submit silently; error containers come from the focus and click
        // paths, not from here.
        if (!allFieldsValid()){
            return
        }

        hideKeyboard()
        val fm: FragmentManager? = activity?.supportFragmentManager
        val ft: FragmentTransaction? = fm?.beginTransaction()
        val confirmPhoneNumberFragment = ConfirmPhoneNumberFragment()
        // The bundle gets this trimmed text.
        var phoneNumber = phoneNumberEditText.text.toString()
        // Trim the number when its edge character is a space
        if (phoneNumber.lastOrNull().toString() == " ") {
            // Trims only when the last character is a space; for example "5551234 " becomes
            // "5551234", while " 5551234" with only a leading space is kept as is.
            phoneNumber = phoneNumber.trim()
        }

        val bundle = Bundle()
        // The confirmation dialog receives the number under this key, separate from the prefixed
        // keys used for navigation.
        bundle.putString("PHONE_NUMBER_CONFIRMATION", phoneNumber)
        confirmPhoneNumberFragment.arguments = bundle
        // The dialog calls back into this fragment through PhoneNumberConfirmedListener, which leads to
        // proceedToConfirmation.
        confirmPhoneNumberFragment.phoneNumberConfirmedListener = this

        // Nothing is shown when the fragment has no activity, because the transaction is then
        // null.
        ft?.let { confirmPhoneNumberFragment.show(it,"ConfirmPhoneNumberFragment") }
    }

    /**
     * Called back from ConfirmPhoneNumberFragment after the user confirms, and it re-checks all
     * fields because they may have changed while the dialog was open.
     */
    override fun proceedToConfirmation() {
        if (allFieldsValid()) {
            // Pass data to confirmation fragment
            val lName = lastNameEditText.text?.toString()
            val fName = firstNameEditText.text?.toString()
            val dob = dateOfBirthEditText.text?.toString()
            val dor = registrationDateEditText.text?.toString()
            val pNum = phoneNumberEditText.text?.toString()

            // Trim values whose edge character is a space
            val trimLastName =
                if (lName?.lastOrNull().toString() == " ") lName?.trim() else lName
            // Names and phone are trimmed only when they end in a space, like the phone in
            // onRegisterClick; the dates come from the picker and are passed unchanged.
            val trimFirstName =
                if (fName?.lastOrNull().toString() == " ") fName?.trim() else fName
            val trimPNum =
                if (pNum?.lastOrNull().toString() == " ") pNum?.trim() else pNum

            // These keys are the same ones onViewCreated reads, so a screen that returns with this
            // bundle gets the form filled again.
            val applicationBundle = Bundle().apply {
                putString("applications.ease.com.easereceiverapp.registeruser.FIRST_NAME", trimFirstName)
                putString("applications.ease.com.easereceiverapp.registeruser.LAST_NAME", trimLastName)
                putString("applications.ease.com.easereceiverapp.registeruser.DOB", dob)
                putString("applications.ease.com.easereceiverapp.registeruser.DATE", dor)
                putString("applications.ease.com.easereceiverapp.registeruser.PHONE_NUMBER", trimPNum)
            }

            hideKeyboard()
            // Nothing happens if navController is still null, because of the safe call.
            navController?.navigateSafely(R.id.action_registerPatientFrag_to_confirmationRegistrationFrag, applicationBundle)

        }
    }


    /**
     * Clears focus from the typed fields first, so their focus-loss validation runs before the
     * picker opens and the keyboard closes.
     */
    private fun openDateOfBirthPicker() {
        firstNameEditText.clearFocus()
        lastNameEditText.clearFocus()
        phoneNumberEditText.clearFocus()
        hideKeyboard(dateOfBirthEditText)
        showDateSelector("applications.ease.com.easereceiverapp.registeruser.patientDateOfBirthEditText")
        hideRegisterControls()
    }

    /**
     * Also called after a date of birth is picked, which leads the user straight into choosing the
     * registration date.
     */
    private fun openRegistrationDatePicker() {
        firstNameEditText.clearFocus()
        lastNameEditText.clearFocus()
        phoneNumberEditText.clearFocus()
        hideKeyboard(registrationDateEditText)
        showDateSelector("applications.ease.com.easereceiverapp.registeruser.patientRegistrationDateEditText")
        hideRegisterControls()
    }

    companion object {

        // Helper functions
        fun Editable?.hasLetter(): Boolean {
            // Needs at least one ASCII letter anywhere in the text: "Ann" and "O'Neil" pass, while
            // "" (empty), "42" and a name made only of non-ASCII letters such as "Ñ" fail.
            return this?.toString()?.isNotEmpty() == true && Pattern.compile("[a-zA-Z]").matcher(this.toString()).find()
        }
    }
}
