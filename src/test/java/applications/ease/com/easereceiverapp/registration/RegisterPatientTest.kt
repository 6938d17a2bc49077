/*
 * Tests patient registration through the form. Dates are set with the date selector, the number is
 * confirmed in a dialog, and registration completes on the confirmation screen. The checks cover
 * the patient saved on the backend and locally, the phone-number rule that enables the register
 * button, and the errors shown for a failing server or no connectivity. fill and confirmDetails
 * are shared by the tests, so each test starts from the same filled form.
 */
package applications.ease.com.easereceiverapp.registration

import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag
import applications.ease.com.easereceiverapp.registeruser.ConfirmationRegistrationFrag
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.AppPrefs
import session.SessionStore

@RunWith(RobolectricTestRunner::class)
class RegisterPatientTest : RegistrationTestSupport() {

    /** Fills the form as a user does (the dates through the date selector) and returns the register button. */
    private fun fill(activity: TermsAndConditionsActivity, phone: String): Button {
        val form = open<RegisterPatientFrag>(activity, R.id.registerPatientFrag).view!!
        form.findViewById<EditText>(R.id.patientFirstNameEditText).setText("Ada")
        form.findViewById<EditText>(R.id.patientLastNameEditText).setText("Lovelace")
        // Each date field opens the date selector. DatePicker months start at 0, so month 2 with
        // day 7 is displayed as "3/7/<year>", with no leading zeros.
        for ((field, year) in listOf(R.id.patientDateOfBirthEditText to 1950, R.id.patientRegistrationDateEditText to 2024)) {
            form.findViewById<TextView>(field).performClick()
            waitFor { activity.findViewById<DatePicker>(R.id.datePicker) != null }
            activity.findViewById<DatePicker>(R.id.datePicker).updateDate(year, 2, 7)
            activity.findViewById<Button>(R.id.selectDateButton).performClick()
            waitFor { form.findViewById<TextView>(field).text == "3/7/$year" }
        }
        form.findViewById<EditText>(R.id.patientPhoneNumberEditText).setText(phone)
        form.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        return form.findViewById(R.id.registerUserBtn)
    }

    /** Register, confirm the number, and wait for the confirmation screen. */
    private fun confirmDetails(activity: TermsAndConditionsActivity): ConfirmationRegistrationFrag {
        // Spaces in the number are allowed. Registering first shows a dialog to confirm the
        // number, and the confirmation screen follows only after the positive button is pressed.
        fill(activity, "555 010 0042").performClick()
        waitFor { latestDialog() != null }
        clickPositive()
        waitFor { shown(activity) is ConfirmationRegistrationFrag }
        return shown(activity) as ConfirmationRegistrationFrag
    }

    @Test
    fun helpOpensFullScreenAndBackClosesIt() {
        val activity = startRegistration()
        // The help button opens RegistrationHelpFragment as a dialog fragment found by tag, and
        // its back button removes it.
        open<RegisterPatientFrag>(activity, R.id.registerPatientFrag).view!!.findViewById<android.view.View>(R.id.openBrowserTermsFragBtn).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("RegistrationHelpFragment")?.view != null }
        val help = activity.supportFragmentManager.findFragmentByTag("RegistrationHelpFragment") as androidx.fragment.app.DialogFragment
        help.requireView().findViewById<android.view.View>(R.id.backButton).performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("RegistrationHelpFragment") == null }
    }

    @Test
    fun registeredPatientIsSavedAndGoesOnToContent() {
        val activity = startRegistration()
        val confirmation = confirmDetails(activity)
        confirmation.view!!.findViewById<Button>(R.id.confirmRegistrationBtn).performClick()
        waitFor { shown(activity) is SelectContentFrag }

        val patient = backend.data.procedures.last().patient
        // The backend stores the phone as digits only, "5550100042", and the dates as they were
        // displayed.
        assertEquals(listOf("Ada", "Lovelace", "5550100042", "3/7/1950", "3/7/2024"),
            listOf(patient.givenName, patient.familyName, patient.phoneNumber, patient.birthDate, patient.procedureDate))
        assertEquals(backend.data.procedures.last().id, SessionStore.getProcedureId())
        assertEquals("Ada", AppPrefs.getString("applications.ease.com.easereceiverapp.registeruser.FIRST_NAME"))
        // Locally the number is kept exactly as typed, spaces included.
        assertEquals("555 010 0042", AppPrefs.getString("PH_NUMB"))
    }

    @Test
    fun phoneMustHaveTenDigitsOrElevenStartingWithOne() {
        val activity = startRegistration()
        // Nine digits keep the button disabled, and so do eleven digits that start with 2. Eleven
        // digits that start with 1 enable it.
        val register = fill(activity, "555 010 004")
        assertFalse(register.isEnabled)
        val phone = activity.findViewById<EditText>(R.id.patientPhoneNumberEditText)
        phone.setText("2 555 010 0042")
        assertFalse(register.isEnabled)
        phone.setText("1 555 010 0042")
        assertTrue(register.isEnabled)
    }

    @Test
    fun serverFailureShowsTheGenericError() {
        val activity = startRegistration()
        val confirmation = confirmDetails(activity)
        // The API URL is changed only after the confirmation screen is open, so the earlier steps
        // used the working backend. The test expects only the final register request to fail.
        System.setProperty("receiver.api.url", "http://127.0.0.1:9/")
        confirmation.view!!.findViewById<Button>(R.id.confirmRegistrationBtn).performClick()
        waitFor { dialogMessage() == activity.getString(R.string.generic_error_msg) }
        assertTrue(shown(activity) is ConfirmationRegistrationFrag)
    }

    @Test
    fun offlineShowsTheNoConnectivityDialog() {
        val activity = startRegistration()
        val confirmation = confirmDetails(activity)
        setOnline(false)
        confirmation.view!!.findViewById<Button>(R.id.confirmRegistrationBtn).performClick()
        waitFor { dialogMessage() == activity.getString(R.string.no_connectivity_detected_msg) }
        // While offline, the test expects the app to create no procedure with the family name
        // Lovelace on the backend.
        assertEquals(0, backend.data.procedures.count { it.patient.familyName == "Lovelace" })
    }
}
