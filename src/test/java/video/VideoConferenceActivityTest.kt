/*
 * Drives VideoConferenceActivity under Robolectric against a backend started from a sample data
 * file. It checks the screen's title, info text and video tile bindings, and what ending the call
 * does, then checks that recreating the screen stops the old session. signIn publishes the backend
 * URL in the receiver.api.url system property before any ApiClient call, and stop clears it
 * afterwards. Each test reaches the running meeting through DefaultMeetingSession.current once the
 * main looper has idled. It then moves the host out and back in by calling leave, join and
 * startRemoteVideo on that session's audioVideo.
 */
package video

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.updates.UpdatesManager
import app.velrivo.async.NewUpdate
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import backend.BackendStandIn
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.cyrilin.receiver.R
import com.cyrilin.receiver.VideoConferenceActivity
import kotlinx.coroutines.runBlocking
import network.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import preferences.AppPrefs
import java.io.File

/** The older one-to-one call screen, started by its own extras with a call from the backend. */
@RunWith(RobolectricTestRunner::class)
class VideoConferenceActivityTest {
    /**
     * A new backend is started before every test in signIn and stopped in stop.
     */
    private lateinit var backend: BackendStandIn
    /**
     * A getter, so each access returns the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        System.setProperty("receiver.api.url", backend.url)
        // Stores a sign-in response under the registration key; its procedureId proc-1 is the
        // procedure that the update in the first test names.
        AppPrefs.putString("""{"accessId":"acc-primary","secretKey":"secret-primary","procedureId":"proc-1","id":"pat-1"}""",
            "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
        // Camera, microphone and audio-settings permissions are granted up front, so setup runs
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
    }

    @After
    fun stop() {
        backend.stop()
        // Cleared so no later test picks up this backend's URL.
        System.clearProperty("receiver.api.url")
    }

    @Test
    fun talkWhileTheAttendeeComesAndGoesThenEndTheCall() {
        // getVideoCall is a suspend call, so runBlocking waits for it; its result is handed to the
        // screen as VIDEO_OBJECT_ARG.
        val video = runBlocking { ApiClient.procedureApi().getVideoCall("call-1") }
        // This exact instance is later expected in UpdatesManager.pendingUpdates once the call
        // ends.
        val update = NewUpdate(null, "proc-1", null, null, "5550100001", null, false)
        // setup() takes the activity through create, start and resume with the title, an empty
        // subtitle and the update as extras.
        val screen = Robolectric.buildActivity(VideoConferenceActivity::class.java, Intent(app, VideoConferenceActivity::class.java)
            .putExtra("VIDEO_OBJECT_ARG", video).putExtra("TITLE_TEXT_ARG", "Dr. Grey").putExtra("SUBTITLE_TEXT_ARG", "")
            .putExtra("update", update)).setup().get()
        // Runs the callbacks the session posted, so the info text and tile bindings are final
        // before the assertions.
        ShadowLooper.idleMainLooper()
        val meeting = DefaultMeetingSession.current!!.audioVideo
        val info = screen.findViewById<TextView>(R.id.infoTextView)
        assertEquals("Dr. Grey", screen.findViewById<TextView>(R.id.titleView).text.toString())
        // An empty subtitle leaves the subtitle view GONE rather than showing a blank line.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.subtitleView).visibility)
        // The host joined as the session started: the waiting text was shown, then cleared.
        assertEquals("Waiting attendee to join...", info.text.toString())
        assertEquals(View.INVISIBLE, info.visibility)
        // The tile ids the screen keeps must map to its own remote and local views in the
        // session's bindings.
        assertEquals(screen.findViewById<View>(R.id.remoteVideoView), meeting.boundViews[screen.remoteTileId])
        assertEquals(screen.findViewById<View>(R.id.localVideoView), meeting.boundViews[screen.localTileId])

        // The host leaving makes the info text visible again with the left-conference message.
        meeting.leave(meeting.host)
        ShadowLooper.idleMainLooper()
        assertEquals("Your attendee left the conference", info.text.toString())
        assertEquals(View.VISIBLE, info.visibility)

        // Rejoining and starting remote video hides the text and binds the remote view once more.
        meeting.join(meeting.host)
        meeting.startRemoteVideo()
        ShadowLooper.idleMainLooper()
        assertEquals(View.INVISIBLE, info.visibility)
        assertEquals(screen.findViewById<View>(R.id.remoteVideoView), meeting.boundViews[screen.remoteTileId])

        // Ending the call opens VelriVoActivity, stops the session, unbinds every view and queues
        // the update.
        screen.findViewById<View>(R.id.endCalllButton).performClick()
        assertEquals(VelriVoActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertFalse(meeting.isStarted)
        assertTrue(meeting.boundViews.isEmpty())
        assertTrue(update in UpdatesManager.pendingUpdates)
    }

    @Test
    fun turningThePhoneStopsTheOldScreensSession() {
        val video = runBlocking { ApiClient.procedureApi().getVideoCall("call-1") }
        val screen = Robolectric.buildActivity(VideoConferenceActivity::class.java, Intent(app, VideoConferenceActivity::class.java)
            .putExtra("VIDEO_OBJECT_ARG", video).putExtra("TITLE_TEXT_ARG", "Dr. Grey")).setup()
        ShadowLooper.idleMainLooper()
        // The first session is kept, because recreate makes the screen start a new one.
        val meeting = DefaultMeetingSession.current!!.audioVideo
        screen.recreate()
        ShadowLooper.idleMainLooper()
        assertFalse(meeting.isStarted)
        assertTrue(meeting.boundViews.isEmpty())
        // The new current session is running, while the one captured before recreate is stopped
        // and unbound.
        assertTrue(DefaultMeetingSession.current!!.audioVideo.isStarted)
    }
}
