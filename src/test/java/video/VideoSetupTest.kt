/*
 * Walks the video features of VelriVoActivity through its navigation host against a backend
 * started from a sample data file. The features covered are onboarding with camera and microphone
 * prompts, confirming video contacts, choosing the main video contact, video settings, contact
 * rows, and joining a call from the in-app ring. signIn clears the first procedure's updates,
 * stores the sign-in response, the phone number and VC_CO_KEY, resets the current meeting session
 * and starts the activity. open navigates to a destination and waits until the new fragment has a
 * view, and click presses a view in that fragment. waitFor pumps the main looper and sleeps in
 * turns so that backend round trips finish. Tests then check the result by reading and changing
 * procedure, the backend's own data.
 */
package video

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.contacts.ContactPhone
import app.errorui.phoneNumbersMatch
import applications.ease.com.easereceiverapp.contacts.PhoneContactsProvider
import applications.ease.com.easereceiverapp.contacts.ConfirmVideoContactsFragment
import applications.ease.com.easereceiverapp.notifications.CallService
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment
import applications.ease.com.easereceiverapp.videoConference.onboarding.CameraPermissionFragment
import applications.ease.com.easereceiverapp.videoConference.onboarding.MicrophonePermissionFragment
import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import app.videocall.ui.VideoCallObject
import backend.BackendStandIn
import backend.Contact
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.cyrilin.receiver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import preferences.AppPrefs
import survey.ContactAdapter
import videosettings.DisablePrimaryVideoDialog
import java.io.File
import java.time.Duration

/** Jobs 18 and 19: the video onboarding, video contacts, video settings and the main video contact. */
@RunWith(RobolectricTestRunner::class)
class VideoSetupTest {
    private lateinit var backend: BackendStandIn
    private lateinit var activity: VelriVoActivity
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Read on every access, so it always reflects the data of the backend running for the current
     * test.
     */
    private val procedure get() = backend.data.procedures[0]

    @Before
    fun signIn() {
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        // Clears the sample updates so the updates screen starts with none before the activity
        // opens.
        procedure.updates.clear()
        System.setProperty("receiver.api.url", backend.url)
        AppPrefs.putString("""{"accessId":"acc-primary","secretKey":"secret-primary","procedureId":"proc-1","id":"pat-1"}""",
            "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
        // PH_NUMB holds the main receiver's number; two tests remove it to check behaviour without
        // a stored number.
        AppPrefs.putString("5550100001", "PH_NUMB")
        AppPrefs.putBoolean("VC_CO_KEY", true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Reset so a session left by an earlier test cannot satisfy a wait on
        // DefaultMeetingSession.current.
        DefaultMeetingSession.current = null
        // The theme is set on the instance before setup so its views inflate with the app theme.
        activity = Robolectric.buildActivity(VelriVoActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("receiver.api.url")
    }

    /**
     * Up to 100 rounds, each advancing the main looper 50 ms, checking done, then sleeping 50 ms
     * of real time for background work. That gives about 5 s of looper time and 5 s of wall time
     * before the test fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /**
     * Returns the primary fragment of the NavHostFragment in nav_screen_updates, or null before
     * navigation has settled.
     */
    private fun current(): Fragment? = (activity.supportFragmentManager.findFragmentById(R.id.nav_screen_updates) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

    /**
     * The wait compares class names with UpdatesScreenFrag, so open cannot be used to reach that
     * screen; it would time out.
     */
    private fun open(destination: Int, args: Bundle? = null): Fragment {
        Navigation.findNavController(activity, R.id.nav_screen_updates).navigate(destination, args)
        waitFor { current()?.view != null && current()!!.javaClass.simpleName != UpdatesScreenFrag::class.java.simpleName }
        return current()!!
    }

    /**
     * Throws if no fragment is current or the id is not in its view.
     */
    private fun click(id: Int) = current()!!.requireView().findViewById<View>(id).performClick()

    /** The main receiver (5550100001) is no contact of the procedure: the backend keeps its video flags. */
    private fun mainReceiver() = procedure.contacts.singleOrNull { it.phoneNumber == "5550100001" }

    @Test
    fun firstVisitOnboardingTurnsVideoOnAndAsksForCameraAndMicrophone() {
        open(R.id.videoConfirm)
        // Accepting turns video on at the backend and marks the main receiver as primary video
        // contact before the camera screen shows.
        click(R.id.acceptVideoButton)
        waitFor { current() is CameraPermissionFragment }
        // The option is stored as a JSON value, so it is compared as the string "true".
        assertEquals("true", procedure.options.get("includeVideoConference").asString)
        assertTrue(mainReceiver()!!.primaryVideoContact)

        // Granted before the click so the camera and microphone requests come back granted and the
        // flow moves on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
        click(R.id.allowCameraButton)
        waitFor { current() is MicrophonePermissionFragment }
        click(R.id.allowMicrophoneButton)
        waitFor { current() is UpdatesScreenFrag }
        assertEquals(true, AppPrefs.getBoolean("VC_CO_KEY"))
    }

    @Test
    fun aDeniedCameraKeepsTheOnboardingOnTheCameraScreen() {
        open(R.id.cameraPermission)
        // With the camera denied, the click must leave the onboarding on the camera screen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        click(R.id.allowCameraButton)
        // idle runs only what is already due, so no later navigation is waited for.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is CameraPermissionFragment)
    }

    @Test
    fun confirmedVideoContactsAreSavedThenTheMainContactIsChosen() {
        val contact = ContactPhone(false, "Bea", "5550100003", false, true)
        // The contact is passed under SAVED_CONTACTS_ARG as the list to confirm.
        val confirm = open(R.id.confirmVideoContacts, Bundle().apply { putParcelableArrayList("SAVED_CONTACTS_ARG", arrayListOf(contact)) })
        // The main receiver's own video flag is read first, then it is listed below the contact.
        waitFor { confirm.requireView().findViewById<RecyclerView>(R.id.recyclerViewAllContact).adapter?.itemCount == 2 }
        // Reading the main receiver's flag stores it as false in pri_vid_en.
        assertEquals(false, AppPrefs.getBoolean("pri_vid_en"))
        (current() as ConfirmVideoContactsFragment).onContactSelected("5550100003", true)
        click(R.id.saveButton)
        waitFor { current() is SelectVideoContactFragment }
        // The save reached the backend: that contact now has video enabled.
        assertTrue(procedure.contacts.single { it.phoneNumber == "5550100003" }.enableVideo)
    }

    @Test
    fun videoSettingsTurnTheProcedureVideoOffAndOn() {
        open(R.id.videoSettingsFrag)
        click(R.id.disableVideoForProcedure)
        // The app saves the choice once the backend's answer is back.
        waitFor { procedure.options.get("includeVideoConference")?.asString == "false" && AppPrefs.getBoolean("VC_OPT_KEY") == false }
        click(R.id.enableVideoForProcedure)
        waitFor { procedure.options.get("includeVideoConference")?.asString == "true" }
    }

    @Test
    fun theMainReceiversVideoTurnsOnAtTheBackend() {
        val settings = open(R.id.videoSettingsFrag) as VideoSettingsFragment
        // The fragment's state must be loaded before the click, or the button has no state to act
        // on.
        waitFor { settings.state != null }
        click(R.id.enableVideoForPrimary)
        waitFor { mainReceiver()?.enableVideo == true }
    }

    @Test
    fun theMainReceiverChosenAsMainVideoContactIsAskedBeforeItsVideoGoesOff() {
        val select = open(R.id.primary_contact_selector) as SelectVideoContactFragment
        // Picks the main receiver itself as main video contact, then continues back to the updates
        // screen.
        select.onContactSelected("5550100001")
        click(R.id.continueButton)
        waitFor { current() is UpdatesScreenFrag }
        assertTrue(mainReceiver()!!.primaryVideoContact)

        val settings = open(R.id.videoSettingsFrag) as VideoSettingsFragment
        // The settings must know the main receiver is the primary contact, so turning its video
        // off asks first.
        waitFor { settings.state?.isPrimaryVideoContact == true }
        click(R.id.disableVideoForPrimary)
        // The question is a dialog fragment found by its tag on the activity's fragment manager.
        waitFor { activity.supportFragmentManager.findFragmentByTag("ConfirmDisablePrimaryVideoFrag") != null }
        // Cancelling closes the question and its spinner.
        (activity.supportFragmentManager.findFragmentByTag("ConfirmDisablePrimaryVideoFrag") as DisablePrimaryVideoDialog).cancelUpdatePrimary.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After cancelling, no dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun withNoStoredNumberTheVideoContactsStillShow() {
        // commit writes synchronously, so the number is gone before the screen reads it.
        AppPrefs.preferences.edit().remove("PH_NUMB").commit()
        val contact = ContactPhone(false, "Bea", "5550100003", false, true)
        val confirm = open(R.id.confirmVideoContacts, Bundle().apply { putParcelableArrayList("SAVED_CONTACTS_ARG", arrayListOf(contact)) }) as ConfirmVideoContactsFragment
        // With no stored number only the passed contact is listed: 1 row, against 2 when the
        // number is stored.
        waitFor { confirm.requireView().findViewById<RecyclerView>(R.id.recyclerViewAllContact).adapter?.itemCount == 1 }
        // The spinner must be hidden even though the main receiver's flag was not read.
        assertFalse(confirm.progressHud!!.isShowing())
    }

    @Test
    fun aNumberWithoutDigitsMatchesNoOtherNumber() {
        // A null or digitless number matches nothing, while punctuation and spacing are ignored
        // for numbers with digits.
        assertFalse(phoneNumbersMatch(null, "5550100003"))
        assertFalse(phoneNumbersMatch("", "15550100003"))
        assertTrue(phoneNumbersMatch("5550100003", "1 (555) 010-0003"))
    }

    @Test
    fun everyVideoContactRowShowsItsNumber() {
        // Registers PhoneContactsProvider under the contacts authority so contact lookups in this
        // test go to it.
        Robolectric.buildContentProvider(PhoneContactsProvider::class.java).create(ProviderInfo().apply { authority = ContactsContract.AUTHORITY })
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        procedure.contacts.single { it.phoneNumber == "5550100003" }.enableVideo = true
        // With 5550100003 enabled and an unformattable number added, the selector lists 3 rows.
        procedure.contacts.add(Contact("+999 5550100", enableVideo = true))
        val select = open(R.id.primary_contact_selector) as SelectVideoContactFragment
        waitFor { select.recyclerView.adapter?.itemCount == 3 }
        val adapter = select.recyclerView.adapter as ContactAdapter
        // One row used first for the nameless 5550100002, then for Alan Turing (5550100003).
        val row = adapter.createViewHolder(select.recyclerView, 0)
        adapter.bindViewHolder(row, 0)
        // Rebinding the same holder to a second row checks that a row reused from a nameless
        // contact still shows the number.
        adapter.bindViewHolder(row, 1)
        val number = row.itemView.findViewById<TextView>(R.id.contactNumber)
        assertEquals(View.VISIBLE, number.visibility)
        // A readable number is shown formatted, 5550100003 becoming (555) 010-0003.
        assertEquals("(555) 010-0003", number.text.toString())
        // A number the formatter cannot read is shown as it is.
        adapter.bindViewHolder(row, 2)
        // With no name, the name view shows the raw number.
        assertEquals("+999 5550100", row.itemView.findViewById<TextView>(R.id.contactName).text.toString())
    }

    @Test
    fun theInAppRingJoinsTheCall() {
        // Joining with an access code saves no number.
        AppPrefs.preferences.edit().remove("PH_NUMB").commit()
        open(R.id.receivedVideoCall)
        click(R.id.joinVideoButton)
        // peek leaves the intent queued so nextStartedActivity can take it on the next line.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoCallsActivity::class.java.name, started.component?.className)
        assertEquals("meeting-1", started.getParcelableExtra<VideoCallObject>("VIDEO_OBJECT_ARG")?.meetingId)
        // Joining marks the backend's first call ACCEPTED before the call screen opens.
        assertEquals("ACCEPTED", procedure.calls[0].status)
        // The call screen accepts the call once more, as it does for every call.
        val service = Robolectric.buildService(CallService::class.java).create().get()
        // Binding to CallService gets this service's binder, so the call screen can connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CallService::class.java), service.onBind(null))
        val screen = Robolectric.buildActivity(VideoCallsActivity::class.java, started).setup().get()
        // The call screen must start a session and stay open even though the call was already
        // accepted.
        waitFor { DefaultMeetingSession.current?.audioVideo?.isStarted == true }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aFailedSaveShowsTheErrorAndStays() {
        val select = open(R.id.primary_contact_selector) as SelectVideoContactFragment
        // The test expects saving 5550109999 as main contact to fail.
        select.onContactSelected("5550109999")
        click(R.id.continueButton)
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The error dialog shows and the selector stays the current screen.
        assertTrue(current() is SelectVideoContactFragment)
    }
}
