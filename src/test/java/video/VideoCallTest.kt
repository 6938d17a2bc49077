package video

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.sound.SoundHolder
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.conference.speakers.SpeakerViewHolder
import app.updates.UpdatesManager
import app.velrivo.async.MissedVideoCallDialog
import app.velrivo.async.NewUpdate
import app.videocall.ui.VideoCallObject
import applications.ease.com.easereceiverapp.notifications.CallService
import applications.ease.com.easereceiverapp.notifications.LocalNotificationsPublisher
import applications.ease.com.easereceiverapp.notifications.WakeLockHolder
import applications.ease.com.easereceiverapp.pushnotifications.PushNotificationsService
import com.google.firebase.messaging.RemoteMessage
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.IncomingCallActivity
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import backend.BackendStandIn
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.cyrilin.receiver.R
import kotlinx.coroutines.runBlocking
import network.ApiClient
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import preferences.AppPrefs
import java.io.File
import java.time.Duration

/** Jobs 20-22 and 24: a call rings, is declined, missed, or accepted and talked in. */
@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    private lateinit var backend: BackendStandIn
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val call get() = backend.data.procedures[0].calls[0]

    @Before
    fun signIn() {
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        System.setProperty("receiver.api.url", backend.url)
        AppPrefs.putString("""{"accessId":"acc-primary","secretKey":"secret-primary","procedureId":"proc-1","id":"pat-1"}""",
            "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
        // Stores the phone number under PH_NUMB as a value/key pair, like the sign-in JSON above
        // it.
        AppPrefs.putString("5550100001", "PH_NUMB")
        // Cleared so the wait in callScreen cannot be satisfied by a session left from an earlier
        // test.
        DefaultMeetingSession.current = null
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("receiver.api.url")
    }

    private fun waitFor(done: () -> Boolean) {
        // The loop runs at most 100 rounds of 50 ms of looper time and 50 ms of sleep, about five
        // seconds, before it fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    /** The phone loses its network: requests to the backend fail to connect. */
    private fun offline() = System.setProperty("receiver.api.url", "http://127.0.0.1:1/")

    /** What escapes to the threads' handler while [block] runs and a second after, as the phone's app would crash with it. */
    private fun crashesDuring(block: () -> Unit): List<Throwable> {
        // The handler runs on whichever thread threw, so the list must be synchronized; a copy is
        // returned.
        val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        block()
        // Twenty rounds of 50 ms of looper time plus 50 ms of sleep give the second after the
        // block.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        return crashes.toList()
    }

    /** The call as the push hands it on: fetched from the calls API. */
    private fun ringingCall(): VideoCallObject = runBlocking { ApiClient.procedureApi().getVideoCall("call-1") }

    private fun startRinging(video: VideoCallObject) =
        Robolectric.buildService(CallService::class.java, Intent(app, CallService::class.java).putExtra("EASE_VIDEO_ARG", video)).create().startCommand(0, 1)

    @Test
    fun callRingsWithJoinAndDeclineUntilDeclined() {
        AppPrefs.putBoolean("firstTimeConnected", true)
        Robolectric.buildService(PushNotificationsService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("type", "video-conference"); putString("message", "Dr. Grey is calling")
            putString("videoConference", """{"callId":"call-1","callToken":"call-token-1"}""")
        }))
        var ringIntent: Intent? = null
        // nextStartedService removes the Intent from the queue, so it is captured in the same call
        // that checks it.
        waitFor { shadowOf(app).nextStartedService?.also { ringIntent = it } != null }
        // The ringing screen starts right after the service, on the push's worker thread.
        var ringScreen: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { ringScreen = it } != null }
        assertEquals(IncomingCallActivity::class.java.name, ringScreen!!.component!!.className)
        // Robolectric only records started services, so the service is built here from the
        // captured Intent.
        val service = Robolectric.buildService(CallService::class.java, ringIntent).create().startCommand(0, 1).get()
        // single() requires exactly one posted notification: the call's.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(listOf("Join", "Decline"), notification.actions.map { it.title.toString() })
        assertEquals("Dr. Grey", notification.extras.getString("android.title"))
        // ringingOn fills once the app reports to the backend that the call is ringing.
        waitFor { call.ringingOn.isNotEmpty() }

        // The keyguard is locked before the ringing screen opens, as on a phone at rest.
        shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).setKeyguardLocked(true)
        val ringing = Robolectric.buildActivity(IncomingCallActivity::class.java,
            Intent(app, IncomingCallActivity::class.java).putExtra("EASE_VIDEO_ARG", service.callArgs)).setup().get()
        ringing.findViewById<Button>(R.id.cancelVideoButton).performClick()
        // Decline sends DECLINED to the backend, and the ringing screen finishes.
        waitFor { call.status == "DECLINED" }
        assertTrue(ringing.isFinishing)
    }

    @Test
    fun aCallThatStopsRingingLeavesAMissedCallNotice() {
        val video = ringingCall()
        // The call is already over before ringing starts.
        call.status = "ENDED"
        startRinging(video)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        waitFor { alarms.peekNextScheduledAlarm() != null }
        val alarm = shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent
        assertEquals(ComponentName(app, LocalNotificationsPublisher::class.java), alarm.component)
        // The alarm's Intent carries the missed-call title under NotTitleKe.
        assertEquals(app.getString(R.string.missed_video_title), alarm.getStringExtra("NotTitleKe"))
    }

    @Test
    fun theRingTakesOnlyTheAppsOwnBroadcastsAndADeclineWithoutNetworkLeavesQuietly() {
        shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).setKeyguardLocked(true)
        val ringing = Robolectric.buildActivity(IncomingCallActivity::class.java,
            Intent(app, IncomingCallActivity::class.java).putExtra("EASE_VIDEO_ARG", ringingCall())).setup().get()
        val endRinging = shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction("END_RINGING_ACTIVITY_ACTION") }
        // The receiver that ends the ringing is registered with RECEIVER_NOT_EXPORTED.
        assertTrue(endRinging.flags and Context.RECEIVER_NOT_EXPORTED != 0)

        offline()
        // Declining while offline must let nothing escape to the threads' handler.
        assertEquals(emptyList<Throwable>(), crashesDuring { ringing.findViewById<Button>(R.id.cancelVideoButton).performClick() })
    }

    @Test
    fun aSecondCallRingsAfreshWithItsOwnDetails() {
        // Gives every media source a 1000 ms duration with no preparation delay, so the ringtone
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val first = ringingCall()
        startRinging(first)
        // Holds on to the first call's player to check that the second ring stops it.
        val firstRing = SoundHolder.player!!
        // The first call's wake lock, taken for two seconds, runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The second call differs in id and title only.
        startRinging(first.copy(callId = "call-2", title = "Dr. House"))

        // A fresh wake lock is held for the second call even though the first one ran out.
        assertTrue(WakeLockHolder.wakeLock!!.isHeld)
        assertFalse(firstRing.isPlaying)
        val join = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1).actions[0]
        // The Join action on notification 1 must now carry call-2, not the first call.
        assertEquals("call-2", shadowOf(join.actionIntent).savedIntent.getParcelableExtra<VideoCallObject>("EASE_VIDEO_ARG")!!.callId)
        val endCall = shadowOf(app).registeredReceivers.filter { it.intentFilter.hasAction("com.easereceiverapp.velrivo.updatesmanager.END_CALL_STATUS_ACTION") }
        // Every END_CALL_STATUS receiver is registered with RECEIVER_NOT_EXPORTED, and there is at
        // least one.
        assertTrue(endCall.isNotEmpty() && endCall.all { it.flags and Context.RECEIVER_NOT_EXPORTED != 0 })
    }

    @Test
    fun joiningTheInAppRingWithoutNetworkOffersARetry() {
        val updates = Robolectric.buildActivity(VelriVoActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // Shows the in-app ring inside the updates screen, without going through a push.
        Navigation.findNavController(updates, R.id.nav_screen_updates).navigate(R.id.receivedVideoCall)
        shadowOf(Looper.getMainLooper()).idle()
        offline()
        updates.findViewById<Button>(R.id.joinVideoButton).performClick()
        // Offline, Join shows the no-connectivity message, with Retry as the negative button.
        waitFor {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            dialog?.findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.no_connectivity_detected_msg)
                && dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text == app.getString(R.string.retry_string_terms_fragment)
        }
    }

    /** The call screen for the ringing call, bound to its ringing service as on the phone; the meeting has started. */
    private fun callScreen(video: VideoCallObject, update: NewUpdate? = null): VideoCallsActivity {
        // The ringing service is started first, so VideoCallsActivity's bindService gets that
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CallService::class.java), startRinging(video).get().onBind(null))
        val screen = Robolectric.buildActivity(VideoCallsActivity::class.java, Intent(app, VideoCallsActivity::class.java)
            .putExtra("VIDEO_OBJECT_ARG", video).putExtra("update", update)).setup().get()
        // Returns only once the meeting's audio and video have started.
        waitFor { DefaultMeetingSession.current?.audioVideo?.isStarted == true }
        return screen
    }

    @Test
    fun acceptTalkAndEndGoesBackToTheUpdates() {
        val update = NewUpdate(null, "proc-1", null, null, "5550100001", null, false)
        val screen = callScreen(ringingCall(), update)
        // Accepting is reported to the backend as soon as the call screen opens.
        assertEquals("ACCEPTED", call.status)
        val meeting = DefaultMeetingSession.current!!.audioVideo
        // Waits until the host is in the meeting and the roster has an active speaker.
        waitFor { meeting.host in meeting.attendees && screen.rosterHolder?.activeSpeaker != null }
        assertEquals("(555) 019-9999", screen.rosterHolder?.activeSpeaker?.displayName)

        // Muting toggles from whatever state the screen started in.
        val mutedBefore = screen.isMicMuted
        screen.findViewById<android.view.View>(R.id.muteSoundButton).performClick()
        assertEquals(!mutedBefore, meeting.self in meeting.muted)
        screen.findViewById<android.view.View>(R.id.toggleVideoButton).performClick()
        screen.findViewById<android.view.View>(R.id.switchCameraButton).performClick()
        waitFor { meeting.tiles.values.any { it.isLocalTile } }
        // audioVideo records the names of the calls made on it, and the check is that these two
        // are among them.
        assertTrue(meeting.calls.containsAll(listOf("startLocalVideo", "switchCamera")))

        screen.findViewById<android.view.View>(R.id.endCalllButton).performClick()
        // peekNextStartedActivity leaves the Intent queued while waiting for the return to the
        // updates screen.
        waitFor { shadowOf(screen).peekNextStartedActivity()?.component?.className == VelriVoActivity::class.java.name }
        assertEquals("ENDED", call.status)
        assertTrue(screen.isFinishing)
        // The update passed in with the call is queued in pendingUpdates when the call ends.
        assertTrue(update in UpdatesManager.pendingUpdates)
    }

    @Test
    fun aDoubleTapOnAVideoTileInAGroupCallOpensItFullScreen() {
        val screen = callScreen(ringingCall())
        // A second attendee turns the call into a group call, whose attendees show in the list.
        DefaultMeetingSession.current!!.audioVideo.join(AttendeeInfo("nurse-1", "5550100002"))
        screen.findViewById<View>(R.id.toggleVideoButton).performClick()
        // The attendee row whose video is on: this phone's own.
        val rows = screen.findViewById<RecyclerView>(R.id.attendeesRecyclerView)
        var tile: View? = null
        waitFor {
            // indexOfFirst gives -1 when no row has live video; there is no holder at -1, so the
            // wait goes on, and it also goes on until the row is shown and laid out.
            val withVideo = screen.rosterHolder?.attendees?.indexOfFirst { it.tile != null && !it.hasDisabledCamera } ?: -1
            tile = rows.findViewHolderForAdapterPosition(withVideo)?.itemView?.takeIf { it.isShown && it.width > 0 }
            tile != null
        }

        // Two taps at the tile's centre, handed on by the window as a phone does.
        val at = IntArray(2).also { tile!!.getLocationInWindow(it) }
        // The centre of the tile in window coordinates, because the events go to the decor view.
        val x = at[0] + tile!!.width / 2f
        val y = at[1] + tile!!.height / 2f
        val start = SystemClock.uptimeMillis()
        // Two taps 120 ms apart, each held for 60 ms, dispatched through the whole view tree.
        for (down in listOf(start, start + 120)) {
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0))
        }
        waitFor { screen.supportFragmentManager.findFragmentByTag("VideoCallFullscreenFragment") != null }
    }

    @Test
    fun theActiveSpeakerSwitchesOnlyAfterASecondAsTheLoudest() {
        val screen = callScreen(ringingCall())
        val meeting = DefaultMeetingSession.current!!.audioVideo
        // The switch is timed by the wall clock.
        fun loudest(who: AttendeeInfo, afterMs: Long) {
            Thread.sleep(afterMs)
            // Scores the given attendee at 0.9 and the other of host and self at 0.1, then runs
            // what the main thread posted.
            screen.onActiveSpeakerScoreChanged(mapOf(who to 0.9, (if (who == meeting.host) meeting.self else meeting.host) to 0.1))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Two reports 1100 ms apart keep the host loudest for over a second, so the host becomes
        // the speaker.
        loudest(meeting.host, 0)
        loudest(meeting.host, 1100)
        assertEquals(meeting.host.attendeeId, screen.activeSpeakerId)
        // The host goes on speaking; this phone is the loudest for a moment only.
        loudest(meeting.host, 0)
        loudest(meeting.host, 600)
        // This phone is loudest only 600 ms after the host last was, under a second, so the host
        // stays the speaker.
        loudest(meeting.self, 600)
        assertEquals(meeting.host.attendeeId, screen.activeSpeakerId)
    }

    @Test
    fun whenThisPhoneStopsBeingTheSpeakerTheOtherAttendeesStay() {
        val screen = callScreen(ringingCall())
        val meeting = DefaultMeetingSession.current!!.audioVideo
        val nurses = listOf(AttendeeInfo("nurse-1", "5550100002"), AttendeeInfo("nurse-2", "5550100003"))
        nurses.forEach { meeting.join(it) }
        // Four are in the meeting and the host holds the speaker tile, so the list holds the other
        // three; the final assertion shows that the speaker is left out of the list.
        waitFor { screen.rosterHolder?.attendees?.size == 3 }
        // This phone speaks for over a second and takes the speaker tile; the host goes into the grid.
        screen.onActiveSpeakerScoreChanged(mapOf(meeting.self to 0.9))
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1100)
        // The second report comes 1100 ms after the first, so this phone takes the speaker tile.
        screen.onActiveSpeakerScoreChanged(mapOf(meeting.self to 0.9))
        waitFor { screen.rosterHolder?.activeSpeaker?.info == meeting.self }

        meeting.leave(nurses[1])
        waitFor { screen.rosterHolder?.activeSpeaker?.info == meeting.host }
        // When nurse-2 leaves, the host takes the speaker tile back and the list keeps this phone
        // and nurse-1, in that order.
        assertEquals(listOf(meeting.self.attendeeId, "nurse-1"), screen.rosterHolder!!.attendees.map { it.info?.attendeeId })
    }

    @Test
    fun theTilesDrawWhatHappensToTheAttendees() {
        val screen = callScreen(ringingCall())
        val meeting = DefaultMeetingSession.current!!.audioVideo
        // The speaker tile's own position, in a one-on-one call.
        screen.pin(-1)
        // Two signal reports at once, this phone's poor one first.
        screen.onSignalStrengthChanged(arrayOf(SignalUpdate(meeting.self, SignalStrength.Low), SignalUpdate(meeting.host, SignalStrength.High)))
        // This phone's low signal pauses its video and shows the toast.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.video_streaming_paused_locally) }

        // A nurse joins with her camera on; her row is drawn again after she is muted on a poor line with the camera off.
        meeting.join(AttendeeInfo("nurse-1", "5550100002"))
        waitFor { screen.rosterHolder?.findAttendee("nurse-1") != null }
        // A tile for nurse-1, 640 by 480 and unpaused.
        screen.onVideoTileAdded(VideoTileState(3, "nurse-1", 640, 480, VideoPauseState.Unpaused, false))
        val rows = screen.findViewById<RecyclerView>(R.id.attendeesRecyclerView)
        var row: SpeakerViewHolder? = null
        waitFor {
            val position = screen.rosterHolder?.findAttendee("nurse-1")?.position ?: -1
            row = rows.findViewHolderForAdapterPosition(position) as? SpeakerViewHolder
            // Her row hides disableVideoContainer while the camera tile is live.
            row?.itemView?.findViewById<View>(R.id.disableVideoContainer)?.visibility == View.GONE
        }
        val nurse = screen.rosterHolder!!.findAttendee("nurse-1")!!
        nurse.attendee.apply { isMuted = true; hasPoorConnection = true; hasDisabledCamera = true }
        // The row is rebound by hand after her flags are changed, and each of the three icons must
        // then be visible.
        row!!.update(nurse.attendee, nurse.position)
        for (icon in listOf(R.id.mutedSpeakerIcon, R.id.poorConnectionIcon, R.id.disableVideoContainer)) {
            assertEquals(View.VISIBLE, row!!.itemView.findViewById<View>(icon).visibility)
        }
    }

    @Test
    fun theMissedCallDialogsButtonDropsItsUpdateAndUnlocks() {
        val update = NewUpdate(null, "proc-1", null, null, "5550100001", null, false)
        UpdatesManager.pendingUpdates.add(update)
        // The app is locked while the missed-call dialog shows.
        MyApplication.isLocked = true
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val dialog = MissedVideoCallDialog().apply { arguments = Bundle().apply { putParcelable("UPDATE_DETAILS_ARG", update) } }
        dialog.show(host.supportFragmentManager, "missedVideoCall")
        shadowOf(Looper.getMainLooper()).idle()
        dialog.requireView().findViewById<Button>(R.id.missedVideoCallButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The button removes the update from pendingUpdates, unlocks the app and closes the
        // dialog.
        assertFalse(update in UpdatesManager.pendingUpdates)
        assertFalse(MyApplication.isLocked)
        assertFalse(dialog.dialog?.isShowing == true)
    }
}
