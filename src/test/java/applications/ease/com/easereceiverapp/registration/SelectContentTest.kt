/*
 * Tests the content selection screen of registration. Each test registers a patient at the
 * backend, starts registration and navigates straight to SelectContentFrag with facility flags
 * allowing photos and, optionally, videos. Choosing content and continuing sends the options,
 * which are read back from the last stored procedure, and moves on to inviting contacts. An
 * unknown procedure or a cancel ends in a dialog; confirming it must wipe the saved registration
 * and start over.
 */
package applications.ease.com.easereceiverapp.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag
import applications.ease.com.easereceiverapp.termsandconditions.TermsAndConditionsActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.AppPrefs

@RunWith(RobolectricTestRunner::class)
class SelectContentTest : RegistrationTestSupport() {

    /**
     * Photos are allowed in every call, so only allowVideo varies between tests.
     */
    private fun content(activity: TermsAndConditionsActivity, allowVideo: Boolean = true): SelectContentFrag =
        open(activity, R.id.selectContentFrag, Bundle().apply {
            putBoolean("FACILITY_ALLOW_PHOTO", true)
            putBoolean("FACILITY_ALLOW_VIDEO", allowVideo)
        })

    private fun assertRegistrationCancelled(activity: TermsAndConditionsActivity) {
        assertStartsOver(activity)
        // An empty string counts as no saved response, so both a removed key and a blanked one
        // pass.
        assertNull(AppPrefs.getString("applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")?.ifEmpty { null })
        // Cancelling must leave onboarding marked complete, which both cancel tests set
        // beforehand.
        assertEquals(true, AppPrefs.getBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey"))
    }

    @Test
    fun chosenContentIsSentAndInvitingFollows() {
        registered()
        val activity = startRegistration()
        val screen = content(activity).view!!
        // Option three, then continue; the options expected below have both photos and videos
        // false.
        screen.findViewById<TextView>(R.id.optionThreeTextViewContentFrag).performClick()
        screen.findViewById<Button>(R.id.continueBtnContentFrag).performClick()
        waitFor { nav(activity).currentDestination?.id == R.id.inviteContactsFrag }
        // The last procedure is the one registered() created, so its options are the ones this
        // screen sent.
        val options = backend.data.procedures.last().options
        assertEquals("false", options.get("includePhotos").asString)
        assertEquals("false", options.get("includeVideos").asString)
        assertEquals("QR_CREEN", AppPrefs.getString("currentscreen"))
    }

    @Test
    fun facilityWithoutVideosHidesThatOptionAndSendsNone() {
        registered()
        val activity = startRegistration()
        val screen = content(activity, allowVideo = false).view!!
        // With videos not allowed, option one's view is gone and option two's stays visible.
        // Continuing without picking sends photos true and videos false.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.optionOneViewContentFrag).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.optionTwoViewContentFrag).visibility)
        screen.findViewById<Button>(R.id.continueBtnContentFrag).performClick()
        waitFor { nav(activity).currentDestination?.id == R.id.inviteContactsFrag }
        val options = backend.data.procedures.last().options
        assertEquals("true", options.get("includePhotos").asString)
        assertEquals("false", options.get("includeVideos").asString)
    }

    @Test
    fun unknownProcedureEndsAsRegistrationExpired() {
        AppPrefs.putBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey", true)
        registered()
        // Removing the last procedure leaves the saved response naming a procedure the backend no
        // longer has, and continuing must then end in the expired message.
        backend.data.procedures.removeAt(backend.data.procedures.size - 1)
        val activity = startRegistration()
        content(activity).view!!.findViewById<Button>(R.id.continueBtnContentFrag).performClick()
        // waitFor polls until the backend's answer has produced the dialog.
        waitFor { dialogMessage() == activity.getString(R.string.registration_expired) }
        clickPositive()
        assertRegistrationCancelled(activity)
    }

    @Test
    fun cancelRegistrationWipesItAndStartsOver() {
        AppPrefs.putBoolean("com.easereceiverapp.getstartedfragment.OnBoardingCompletedKey", true)
        registered()
        val activity = startRegistration()
        // Cancel asks for confirmation first; clickPositive confirms at once, so the dialog must
        // already be showing after the click.
        content(activity).view!!.findViewById<TextView>(R.id.cancelBtnContentFrag).performClick()
        clickPositive()
        assertRegistrationCancelled(activity)
    }
}
