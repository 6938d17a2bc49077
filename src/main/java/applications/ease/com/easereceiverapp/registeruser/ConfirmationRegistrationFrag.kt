/*
 * Reads the patient's details from the fragment arguments, shows them for checking and hands the
 * confirm click to RegistrationClickListener. The progress HUD and nav controller are built in
 * onViewCreated and kept in fields for the registration flow. That flow hides the HUD through
 * dismissHud and builds the next screen's arguments with buildResponseBundle, and toPatientJson
 * turns the patient object into the request's JSON tree.
 */
package applications.ease.com.easereceiverapp.registeruser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.invite.tasks.DeferredAction
import app.invite.tasks.PatientRegistrationObject
import app.invite.tasks.RegistrationClickListener
import app.invite.tasks.RegistrationResponse
import app.velrivo.async.CountdownListener
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.kaopiz.kprogresshud.KProgressHUD

/**
 * Shows the details entered on RegisterPatientFrag; confirming registers the patient
 * (RegistrationClickListener kind 0, then registerPatient).
 */
class ConfirmationRegistrationFrag : Fragment(), CountdownListener {

    /**
     * These stay null until onViewCreated reads the arguments; a missing key leaves its field
     * null, and the string formatting below then shows it as "null".
     */
    var firstName: String? = null
    var lastName: String? = null
    var phoneNumber: String? = null
    var dateOfBirth: String? = null
    var registrationDate: String? = null
    /**
     * Created in onViewCreated and null before that, so dismissHud does nothing if it is called
     * earlier.
     */
    var progressHud: KProgressHUD? = null
    var navController: NavController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_confirmation_registration, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            firstName = it.getString("applications.ease.com.easereceiverapp.registeruser.FIRST_NAME")
            lastName = it.getString("applications.ease.com.easereceiverapp.registeruser.LAST_NAME")
            dateOfBirth = it.getString("applications.ease.com.easereceiverapp.registeruser.DOB")
            registrationDate = it.getString("applications.ease.com.easereceiverapp.registeruser.DATE")
            phoneNumber = it.getString("applications.ease.com.easereceiverapp.registeruser.PHONE_NUMBER")
        }
        navController = NavHostFragment.findNavController(this)
        progressHud = KProgressHUD.create(requireActivity())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setDimAmount(0.5f)

        // With firstName "Ann" and lastName "Lee", the name line is the resource format filled
        // with both values in that order.
        view.findViewById<TextView>(R.id.confirmationNameTextView).text =
            getString(R.string.confirm_registration_name, firstName, lastName)
        view.findViewById<TextView>(R.id.confirmationDobTextView).text = getString(R.string.confirm_registration_dob, dateOfBirth)
        view.findViewById<TextView>(R.id.confirmationDateTextView).text = getString(R.string.confirm_registration_date, registrationDate)
        view.findViewById<TextView>(R.id.confirmationPhoneTextView).text = getString(R.string.confirm_registration_phone, phoneNumber)
        view.findViewById<Button>(R.id.confirmRegistrationBtn).setOnClickListener(RegistrationClickListener(this, 0))
    }

    /** Hides the HUD on the UI thread; callable from the registration coroutine. */
    fun dismissHud() {
        // The null check runs on the calling thread; the dismissal itself is posted as
        // DeferredAction kind 0, and is dropped if the fragment has no activity.
        if (progressHud != null) {
            activity?.runOnUiThread(DeferredAction(this, 0))
        }
    }

    /** The arguments of the content screen: an emergency procedure skips the registration steps there. */
    fun buildResponseBundle(response: RegistrationResponse?): Bundle = Bundle().apply {
        // The comparison ignores case, so "ER" or "er" gives true. A null response or a null
        // procedureType gives false, because a null receiver only equals a null argument.
        putBoolean("IS_ER_PATIENT", response?.procedureType.equals("ER", true))
    }

    companion object {
        /** The createProcedureEx body: givenName, familyName, phoneNumber, birthDate, procedureDate. */
        @JvmStatic
        fun toPatientJson(patient: PatientRegistrationObject): JsonObject = Gson().toJsonTree(patient).asJsonObject
    }
}
