/*
 * Turns incoming FCM data messages into either an incoming video call or a local update
 * notification. onCreate registers the notification channel on API 26 and later. onMessageReceived
 * reads the "type", "videoConference" and "message" data keys, and it acts only if the
 * "firstTimeConnected" preference is true and SessionStore returns a non-empty user id. A valid
 * conference push fetches the call from the procedure API inside a coroutine and passes it to
 * launchIncomingCall. Any other push builds and posts a notification under a fixed id.
 */
package applications.ease.com.easereceiverapp.pushnotifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import app.conference.speakers.MissedCallAlarmScheduler
import network.ApiClient
import session.SessionStore
import preferences.AppPrefs
import app.videocall.ui.VideoCallObject
import applications.ease.com.easereceiverapp.notifications.CallService
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.IncomingCallActivity
import com.cyrilin.receiver.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handles FCM messages. Video-conference pushes start an incoming call; any other push posts a
 * single update notification unless VelriVoActivity is active.
 */
class PushNotificationsService : FirebaseMessagingService() {

    /**
     * Rebuilt for each update push and always posted under notificationId, so a newer update
     * replaces the earlier one instead of stacking.
     */
    lateinit var updateNotification: Notification
    private val notificationId = 1000;
    private val messageKey = "message"
    private val videoConferenceKey = "videoConference"
    private val typeKey = "type"
    private val videoConferenceType = "video-conference"

    override fun onCreate() {
        super.onCreate()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Builds an android.resource URI from the package name and the raw resource id. It
            // serves as the channel's sound here and as the pre-26 notification sound below.
            val customVibrationUri =
                Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.customvibration)

            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            val notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Once a channel id has been registered, creating it again does not change its sound
            // or importance, so the settings here take effect only the first time.
            val channel = NotificationChannel(CHANNEL_ID, "", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(customVibrationUri, attributes)
            channel.lightColor = Color.parseColor("#e8334a")
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        val intent = Intent(this, VelriVoActivity::class.java)
        stopService(intent)
    }

    override fun onNewToken(token: String) {
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A missing preference counts as false, so nothing is shown until that flag has been set.
        val acceptingConnection = AppPrefs.getBoolean("firstTimeConnected") ?: false
        val userId = SessionStore.getUserId()

        // The nullable-String equals returns false for a missing "type" key instead of throwing.
        val isVideoConference = remoteMessage.data[typeKey].equals(videoConferenceType, ignoreCase = true)
        val videoConference = remoteMessage.data[videoConferenceKey]
        // Gson maps the JSON string under "videoConference" onto a VideoCallObject. Its callId and
        // callToken are then checked for emptiness before any call is started.
        val videoCallObject = GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .create()
            .fromJson(
                videoConference,
                VideoCallObject::class.java
            )
        val message = remoteMessage.data[messageKey]

        if (acceptingConnection && userId.isNotEmpty()) {
            // The call path needs API 26 or later, non-empty conference JSON and a non-empty call
            // id and token. A conference push that fails any of these checks falls through to the
            // update-notification branch instead.
            if (isVideoConference && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !videoConference.isNullOrEmpty()
                && !videoCallObject.callId.isNullOrEmpty()
                && !videoCallObject.callToken.isNullOrEmpty()
            ) {
                val callId = videoCallObject.callId
                val callsApi = ApiClient.procedureApi()
                // A failed call lookup, e.g. with no network, schedules a missed-call notification.
                GlobalScope.launch {
                    try {
                        // The activity receives the VideoCallObject returned by getVideoCall for
                        // the push's callId, not the one parsed from the push. The push message is
                        // forwarded as the call notification text.
                        launchIncomingCall(this@PushNotificationsService, callsApi.getVideoCall(callId), message)
                    } catch (e: Exception) {
                        MissedCallAlarmScheduler()
                            .scheduleMissedCallNotification(applicationContext)
                    }
                }
            } else if (!VelriVoActivity.isResumed) {
                val context: Context? = applicationContext
                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                val notificationIntent = Intent(this, VelriVoActivity::class.java)
                val notificationTitle = context?.getString(R.string.push_notification_title)
                // Falls back to the stock update string when the push carries no "message" key.
                val notificationMessage = message
                    ?: context?.getString(R.string.you_have_a_new_ease_update_ready_to_view)
                // Every update uses request code 0 and the same target, so all update
                // notifications open VelriVoActivity through one matching PendingIntent.
                val pendingIntent =
                    PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_MUTABLE)
                val soundUri =
                    Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.customvibration)
                // On API 26 and later the sound comes from the channel, so only the pre-26 builder
                // calls setSound. The two branches also use different small icons and colours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    updateNotification = Notification.Builder(this, CHANNEL_ID)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.small_iconv4)
                        .setColor(getColor(R.color.add_contact_symbol))
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(notificationTitle)
                        .setStyle(Notification.BigTextStyle().bigText(notificationMessage))
                        .setContentText(notificationMessage).build()
                } else {
                    updateNotification = Notification.Builder(this)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.small_icon)
                        .setColor(getColor(R.color.small_icon_bg))
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(notificationTitle)
                        .setStyle(Notification.BigTextStyle().bigText(notificationMessage))
                        .setSound(soundUri)
                        .setContentText(notificationMessage).build()
                }
                notificationManager.notify(notificationId, updateNotification)
            }
        }
    }

    override fun onSendError(messageId: String, error: Exception) {
        super.onSendError(messageId, error)
    }

    companion object {
        /**
         * The same id is used to create the channel in onCreate and to build API 26+
         * notifications. Changing it registers a new channel with fresh settings.
         */
        const val CHANNEL_ID = "EASE_UPDATES"

        /**
         * Starts CallService as a foreground service carrying the call and message extras, then
         * opens IncomingCallActivity. The activity needs FLAG_ACTIVITY_NEW_TASK because it is
         * started from a service context. If either start throws, a missed-call notification is
         * scheduled instead, the same fallback that onMessageReceived uses when the lookup fails.
         */
        @JvmStatic
        fun launchIncomingCall(service: PushNotificationsService,
                               videoCallObject: VideoCallObject,
                               message: String?) {
            try {
                val callServiceIntent = Intent(service.applicationContext, CallService::class.java)
                callServiceIntent.putExtra("EASE_VIDEO_ARG", videoCallObject)
                callServiceIntent.putExtra("VOIP_NOTIFICATION_MSG_ARG", message)
                // A service started this way must call startForeground soon after it starts, or
                // the system stops it.
                ContextCompat.startForegroundService(service, callServiceIntent)
                val voipIntent = Intent(service.applicationContext, IncomingCallActivity::class.java)
                voipIntent.putExtra("EASE_VIDEO_ARG", videoCallObject)
                voipIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                service.startActivity(voipIntent)
            } catch (e: Exception) {
                MissedCallAlarmScheduler()
                    .scheduleMissedCallNotification(service.applicationContext)
            }
        }
    }

}
