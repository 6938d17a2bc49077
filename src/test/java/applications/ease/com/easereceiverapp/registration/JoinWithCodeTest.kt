/*
 * Tests joining by invitation with a phone number and a four-field access code. A secondary
 * invited contact is welcomed and sent to the updates activity. The primary user goes on to
 * content selection. The join button stays disabled until both phone and code are complete, and a
 * rejected code shows the server's own message. The join helper fills the code one character per
 * field, and the fourth field submits the form once all input is valid.
 */
package applications.ease.com.easereceiverapp.registration

import android.widget.Button
import android.widget.EditText
import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag
import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.AppPrefs

@RunWith(RobolectricTestRunner::class)
class JoinWithCodeTest : RegistrationTestSupport() {

    /** Types the phone number and the code one character a field; the fourth one submits when all is valid. */
    private fun join(activity: TermsAndConditionsActivity, phone: String, code: String): ReceivedInvitationFrag {
        // Character i of code goes into fields[i], so a code longer than four characters throws
        // and a shorter one leaves the later fields empty.
        val screen = open<ReceivedInvitationFrag>(activity, R.id.receivedInvitationFrag)
        screen.phoneNumberField.setText(phone)
        val fields = listOf(R.id.codeField1, R.id.codeField2, R.id.codeField3, R.id.codeField4)
        code.forEachIndexed { i, c -> screen.view!!.findViewById<EditText>(fields[i]).setText(c.toString()) }
        return screen
    }

    @Test
    fun invitedContactJoinsAndIsWelcomedToTheUpdates() {
        val activity = startRegistration()
        // The formatted number "(555) 010-0002" with code 4821 is accepted as a secondary user's
        // login.
        join(activity, "(555) 010-0002", "4821")
        waitFor { latestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text == activity.getString(R.string.welcome_message) }
        assertEquals(true, AppPrefs.getBoolean("SecondaryUserLoggeddInKey"))
        // The saved procedure type is JSON text, so the test checks for the quoted value "OR".
        assertTrue(AppPrefs.getString("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE")!!.contains("\"OR\""))

        clickPositive()
        assertEquals(VelriVoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("UPDATE_SCREEN", AppPrefs.getString("currentscreen"))
    }

    @Test
    fun primaryUserGoesOnToContentSelection() {
        val activity = startRegistration()
        // The same code with "5550100001" signs in the primary user. That user is not flagged as
        // secondary and is passed IS_ER_PATIENT true.
        join(activity, "5550100001", "4821")
        waitFor { shown(activity) is SelectContentFrag }
        assertEquals(false, AppPrefs.getBoolean("SecondaryUserLoggeddInKey"))
        assertEquals(true, shown(activity)!!.arguments!!.getBoolean("IS_ER_PATIENT"))
    }

    @Test
    fun joinWaitsForAFullPhoneNumberAndCode() {
        val activity = startRegistration()
        // The phone has nine digits and the code has three characters. Completing the phone alone
        // leaves the button disabled, and the fourth code character enables it.
        val screen = join(activity, "555010000", "482")
        val joinButton = screen.view!!.findViewById<Button>(R.id.joinButton)
        assertFalse(joinButton.isEnabled)
        screen.phoneNumberField.setText("5550100002")
        assertFalse(joinButton.isEnabled)
        screen.view!!.findViewById<EditText>(R.id.codeField4).setText("1")
        assertTrue(joinButton.isEnabled)
        // Filling the last field also submits, so the test waits for the resulting dialog.
        waitFor { latestDialog() != null } // the auto-submitted join ends within the test
    }

    @Test
    fun rejectedCodeShowsTheServersError() {
        val activity = startRegistration()
        join(activity, "5550100002", "9999")
        // The dialog shows the server's error text word for word.
        waitFor { dialogMessage() == "The access code is not valid" }
        assertTrue(shown(activity) is ReceivedInvitationFrag)
    }
}
