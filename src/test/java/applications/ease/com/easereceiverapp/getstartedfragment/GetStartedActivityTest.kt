/*
 * Tests how GetStartedActivity routes users at launch. It records the first launch, jumps to the
 * activity for a saved screen, and moves on from Get Started to onboarding and then to the terms.
 * It also covers the rate prompt from the app-store extra and the error dialog shown when the
 * saved screen cannot be read. Each launch idles the main looper so posted work has run before the
 * test checks started activities and dialogs.
 */
package applications.ease.com.easereceiverapp.getstartedfragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import applications.ease.com.easereceiverapp.onboardingcontroller.OnBoardingActivity
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import preferences.AppPrefs

@RunWith(RobolectricTestRunner::class)
class GetStartedActivityTest {

    /**
     * setup() takes the activity through create, start and resume, and idling then runs the work
     * it posted, such as routing or dialogs.
     */
    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(GetStartedActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * nextStartedActivity removes the intent it returns. Each call therefore reports the next
     * start not yet checked, or null when there is none.
     */
    private fun nextStarted(activity: GetStartedActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun firstLaunchIsLoggedAndRemembered() {
        // A key that was never set reads as null.
        assertNull(AppPrefs.getBoolean("LOG_FIRST_LAUNCH"))
        launch()
        assertEquals(true, AppPrefs.getBoolean("LOG_FIRST_LAUNCH"))
    }

    @Test
    fun savedScreenRoutesToItsActivity() {
        // putString takes the value first and the key second, so this saves "UPDATE_SCREEN" under
        // "currentscreen".
        AppPrefs.putString("UPDATE_SCREEN", "currentscreen")
        val updates = launch()
        assertEquals(VelriVoActivity::class.java.name, nextStarted(updates))
        assertTrue(updates.isFinishing)

        AppPrefs.putString("QR_CREEN", "currentscreen")
        val qr = launch()
        assertEquals(TermsAndConditionsActivity::class.java.name, nextStarted(qr))
        assertTrue(qr.isFinishing)
    }

    /**
     * Taps Get Started, confirms its dialog with the positive button, and idles so the resulting
     * activity start is recorded.
     */
    private fun proceed(activity: GetStartedActivity) {
        activity.findViewById<Button>(R.id.getStartedButton).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun getStartedProceedsToOnboardingThenToTerms() {
        val activity = launch()
        proceed(activity)
        assertEquals(OnBoardingActivity::class.java.name, nextStarted(activity))

        // Once onboarding is marked complete, the same button leads to the terms instead.
        AppPrefs.putBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey", true)
        proceed(activity)
        assertEquals(TermsAndConditionsActivity::class.java.name, nextStarted(activity))
    }

    @Test
    fun appStoreExtraShowsTheRatePrompt() {
        val activity = launch(Intent().putExtra("appstore", true))
        val prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.rate_app_message), shadowOf(prompt).message)
    }

    @Test
    fun unreadableSavedScreenShowsTheErrorAndStays() {
        val saved = AppPrefs.preferences
        var failures = 1
        // Every call is delegated to the real preferences except contains("currentscreen"). With
        // failures starting at 1, the first such call throws and decrements the count to 0, and
        // later calls pass through because 0 > 0 is false.
        AppPrefs.preferences = object : SharedPreferences by saved {
            override fun contains(key: String?): Boolean {
                if (key == "currentscreen" && failures-- > 0) throw IllegalStateException("unreadable")
                return saved.contains(key)
            }
        }
        val activity = launch()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.error_rejoin_session), message.text.toString())
        // After the read error no activity is started, so the user stays on this screen.
        assertNull(nextStarted(activity))
    }
}
