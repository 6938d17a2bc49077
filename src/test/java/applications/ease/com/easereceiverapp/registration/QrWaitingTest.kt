/*
 * Tests the QR waiting screen that a finished registration resumes on. The helper registers, saves
 * QR_CREEN as the current screen and waits until the first status check makes the continue button
 * visible. The tests then admit the patient on the backend and follow the two dialogs to the
 * updates activity, or cancel and check that registration starts over.
 */
package applications.ease.com.easereceiverapp.registration

import android.view.View
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.AppPrefs

@RunWith(RobolectricTestRunner::class)
class QrWaitingTest : RegistrationTestSupport() {

    /** A registration that reached the QR screen opens on it, and the first status check says "not yet". */
    private fun waitingRoom(): Pair<TermsAndConditionsActivity, LanneNexFrag> {
        registered()
        // Saving this screen makes the registration activity open straight on the QR screen.
        AppPrefs.putString("QR_CREEN", "currentscreen")
        val activity = startRegistration()
        waitFor { shown(activity) is LanneNexFrag }
        val screen = shown(activity) as LanneNexFrag
        waitFor { screen.continueBtnQRFrag.visibility == View.VISIBLE }
        return activity to screen
    }

    @Test
    fun admittedPatientIsWelcomedToTheUpdates() {
        val (activity, screen) = waitingRoom()
        // The code shown matches the sender access code of the procedure just registered, the last
        // one on the backend.
        assertEquals(backend.data.procedures.last().senderAccessCode, screen.accessCodeQRFrag.text.toString())
        waitFor { screen.qrImageViewQRFrag.drawable != null }

        // Admission is set on the backend before Continue, so this status check succeeds. The
        // assigned alert and the welcome dialog then appear in that order, each confirmed with its
        // positive button.
        backend.data.procedures.last().admitted = true
        screen.continueBtnQRFrag.performClick()
        waitFor { dialogMessage() == activity.getString(R.string.er_assigned_alert_message) }
        clickPositive()
        waitFor { dialogMessage() == activity.getString(R.string.welcome_message) }
        clickPositive()
        assertEquals(VelriVoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("UPDATE_SCREEN", AppPrefs.getString("currentscreen"))
    }

    @Test
    fun cancelRegistrationFromTheQrScreen() {
        val (activity, screen) = waitingRoom()
        screen.cancelRegistrationBtnQRFrag.performClick()
        clickPositive()
        assertStartsOver(activity)
        // The saved screen is cleared; either a missing value or an empty string passes.
        assertEquals("", AppPrefs.getString("currentscreen") ?: "")
    }
}
