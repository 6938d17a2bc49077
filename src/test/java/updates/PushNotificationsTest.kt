package updates

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import app.updates.TokenSender
import applications.ease.com.easereceiverapp.notifications.LocalNotificationsPublisher
import applications.ease.com.easereceiverapp.pushnotifications.PushNotificationsService
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import backend.BackendStandIn
import com.cyrilin.receiver.R
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.AppPrefs
import session.SessionStore

/** A push as FCM delivers it: the service is built and handed a RemoteMessage. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private lateinit var backend: BackendStandIn
    /**
     * A getter, so every read returns the shadow of the current application's NotificationManager.
     */
    private val notifications get() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun signIn() {
        backend = BackendStandIn.start(File("stubs/backend/sample-data.json"))
        System.setProperty("receiver.api.url", backend.url)
        // AppPrefs.putString takes the value first and the key second; the JSON supplies the
        // accessId, secretKey, procedureId and id the app signs in with.
        AppPrefs.putString("""{"accessId":"acc-primary","secretKey":"secret-primary","procedureId":"proc-1","id":"pat-1"}""",
            "applications.ease.com.easereceiverapp.registeruser.SERVER_RESPONSE__JSON")
        AppPrefs.putBoolean("firstTimeConnected", true)
        AppPrefs.putBoolean("VC_CO_KEY", true)
        // A static flag that outlives a single test, reset so each test begins with the updates
        // screen counted as not resumed.
        VelriVoActivity.isResumed = false
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("receiver.api.url")
    }

    /**
     * Builds a new service for every push and runs onCreate before handing it a data bundle
     * holding only a message, with no type.
     */
    private fun push(message: String) = Robolectric.buildService(PushNotificationsService::class.java).create().get()
        .onMessageReceived(RemoteMessage(Bundle().apply { putString("message", message) }))

    @Test
    fun anUpdatePushInTheBackgroundNotifiesAndItsTapOpensTheUpdatesScreen() {
        push("Ada is in recovery.")
        // Update pushes are expected under notification id 1000; getNotification returns null when
        // nothing is posted there, which the second test relies on.
        val posted = notifications.getNotification(1000)
        assertEquals("Ada is in recovery.", posted.extras.getString("android.text"))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_notification_title), posted.extras.getString("android.title"))
        // The saved Intent of the content PendingIntent is what a tap would launch.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(VelriVoActivity::class.java.name, tap.component?.className)

        // Opening the screen from the tap's Intent must clear every posted notification, not just
        // the one with id 1000.
        Robolectric.buildActivity(VelriVoActivity::class.java, tap).also { it.get().setTheme(R.style.AppTheme) }.setup()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun anUpdatePushWhileTheUpdatesScreenIsInFrontPostsNothing() {
        // The screen is set up and resumed before the push arrives, so the same message as in the
        // first test must post nothing.
        Robolectric.buildActivity(VelriVoActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup()
        push("Ada is in recovery.")
        assertNull(notifications.getNotification(1000))
    }

    @Test
    fun aCallPushWhoseCallCannotBeFetchedLeavesAMissedCallNotice() {
        // Requests to this address fail to connect, so fetching the call fails; stop clears the
        // property afterwards.
        System.setProperty("receiver.api.url", "http://127.0.0.1:1/")
        Robolectric.buildService(PushNotificationsService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("type", "video-conference"); putString("message", "Dr. Grey is calling")
            putString("videoConference", """{"callId":"call-1","callToken":"call-token-1"}""")
        }))
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        // The fetch runs off the main thread, so this polls for up to 100 rounds of 50 ms sleep
        // plus 50 ms of looper time; return@repeat ends only the current round, so once an alarm
        // exists the remaining rounds pass without sleeping.
        repeat(100) {
            if (alarms.peekNextScheduledAlarm() != null) return@repeat
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // The missed-call notice is delivered through an alarm whose PendingIntent targets
        // LocalNotificationsPublisher.
        assertEquals(LocalNotificationsPublisher::class.java.name, shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent.component?.className)
    }

    @Test
    fun thePushTokenReachesTheBackend() {
        val token = object : InstanceIdResult {
            override fun getId() = "instance-1"
            override fun getToken() = "push-token-1"
        }
        // onComplete receives an already completed Task, as it would once token retrieval
        // finishes.
        TokenSender(RuntimeEnvironment.getApplication(), SessionStore.getToken()).onComplete(Tasks.forResult(token))
        repeat(100) {
            // The token is stored on the first receiver of the first procedure once the backend
            // call answers.
            if (backend.data.procedures[0].receivers[0].pushToken != null) return@repeat
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertEquals("push-token-1", backend.data.procedures[0].receivers[0].pushToken)
    }
}
