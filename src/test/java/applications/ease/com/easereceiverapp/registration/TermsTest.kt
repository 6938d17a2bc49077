/*
 * Tests the terms screen that registration opens first. The privacy policy loads first with the
 * terms switch disabled; accepting privacy loads the terms and enables the switch, and accepting
 * the terms goes on to ConnectFrag. Losing connectivity and pages missing from the backend must
 * both show the no-connectivity dialog, whose positive button retries the load. A preview argument
 * shows only the terms, with a back button.
 */
package applications.ease.com.easereceiverapp.registration

import android.widget.TextView
import applications.ease.com.easereceiverapp.registeruser.ConnectFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditions
import com.cyrilin.receiver.R
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TermsTest : RegistrationTestSupport() {

    /**
     * Reads the view holding the loaded page, which tells the tests which page has arrived.
     */
    private fun text(activity: android.app.Activity) =
        activity.findViewById<TextView>(R.id.termsAndConditionsTextView).text.toString()

    @Test
    fun privacyThenTermsAcceptedGoesOnToConnect() {
        val activity = startRegistration()
        waitFor { text(activity).contains("Privacy policy") }
        val terms = activity.findViewById<SwitchButton>(R.id.agreeToTermsTextViewSwitch)
        // Terms cannot be accepted before privacy is.
        assertFalse(terms.isEnabled)

        // toggle(false) switches without animation, so the change applies at once.
        activity.findViewById<SwitchButton>(R.id.agreeToPrivacySwitch).toggle(false)
        waitFor { text(activity).contains("Terms of use") }
        assertTrue(terms.isEnabled)

        terms.toggle(false)
        waitFor { shown(activity) is ConnectFrag }
    }

    @Test
    fun offlineShowsRetryWhichLoadsOnceOnline() {
        // Going offline before the activity starts means the first load already finds no network.
        setOnline(false)
        val activity = startRegistration()
        waitFor { dialogMessage() == activity.getString(R.string.no_connectivity_detected_msg) }
        // Back online before the retry click, so the retry's load can succeed.
        setOnline(true)
        clickPositive()
        waitFor { text(activity).isNotEmpty() }
        // The title shows privacy, so the retry reloaded the first page rather than moving on.
        assertEquals(activity.getString(R.string.privacy_title), activity.findViewById<TextView>(R.id.textView3).text.toString())
    }

    @Test
    fun aFailedLoadShowsRetryWhichLoadsOnceServed() {
        // The pages are copied before clearing so they can be restored one at a time, letting one
        // load pass while the next still fails.
        val pages = HashMap(backend.data.pages)
        backend.data.pages.clear()
        val activity = startRegistration()
        waitFor { dialogMessage() == activity.getString(R.string.no_connectivity_detected_msg) }
        // The progress HUD must already be closed when the error dialog appears.
        assertFalse((shown(activity) as TermsAndConditions).progressHud!!.isShowing())
        backend.data.pages["privacy"] = pages["privacy"]!!
        clickPositive()
        waitFor { text(activity).contains("Privacy policy") }

        activity.findViewById<SwitchButton>(R.id.agreeToPrivacySwitch).toggle(false)
        // The terms page is still missing, so accepting privacy must fail the same way.
        waitFor { dialogMessage() == activity.getString(R.string.no_connectivity_detected_msg) }
        backend.data.pages["terms"] = pages["terms"]!!
        clickPositive()
        waitFor { text(activity).contains("Terms of use") }
    }

    @Test
    fun previewShowsOnlyTheTermsWithBack() {
        val activity = startRegistration()
        waitFor { shown(activity) != null }
        val first = shown(activity)
        // Navigating to the terms destination with PREVIEW_MODE_TERMS_ARG puts a second
        // TermsAndConditions on top; the identity checks tell it apart from the first.
        nav(activity).navigate(R.id.termsAndConditions, android.os.Bundle().apply { putBoolean("PREVIEW_MODE_TERMS_ARG", true) })
        waitFor { shown(activity) !== first }
        val preview = shown(activity) as TermsAndConditions
        waitFor { preview.view!!.findViewById<TextView>(R.id.termsAndConditionsTextView).text.contains("Terms of use") }
        assertEquals(activity.getString(R.string.terms_and_conditions_title), preview.view!!.findViewById<TextView>(R.id.textView3).text.toString())
        // Preview hides the privacy part entirely.
        assertEquals(android.view.View.GONE, preview.view!!.findViewById<android.view.View>(R.id.privacyContainer).visibility)
        preview.view!!.findViewById<TextView>(R.id.backButton).performClick()
        // Back may show the first instance or a recreated one; either counts as long as the
        // preview is gone.
        waitFor { shown(activity) === first || shown(activity) is TermsAndConditions && shown(activity) !== preview }
    }
}
