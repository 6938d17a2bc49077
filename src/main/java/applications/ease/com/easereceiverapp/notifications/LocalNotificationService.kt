/*
 * Turns queued work into a local notification. From Android 8 on, each run first creates the
 * high-importance channel with its own sound, light colour and vibration. A notification is then
 * posted only if the work intent has extras and a positive long under "NotTimKe": a missing key
 * reads as 0 and posts nothing. The title and message come from extras, with string resources as
 * fallback. Tapping the notification opens VelriVoActivity. Every notification uses id 1001, so a
 * new one replaces the one shown. LocalNotificationsPublisher feeds this service.
 */
package applications.ease.com.easereceiverapp.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.JobIntentService
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import com.cyrilin.receiver.R

class LocalNotificationService : JobIntentService() {

        /**
         * Assigned in both branches just before notify, which is its only reader.
         */
        lateinit var mNotification: Notification

        val notificationId: Int = 1001

        /**
         * JobIntentService calls this on a background thread, one queued intent at a time.
         */
        override fun onHandleWork(intent: Intent) {
                val title: String?
                val message: String?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val soundUri: Uri =
                                Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notification)
                        val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                        val context: Context = applicationContext
                        val manager: NotificationManager =
                                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Re-creating a channel that already exists keeps its sound and
                        // importance, so later changes here do not reach existing installs. From
                        // Android 8 on, the channel's sound governs and the builder's setSound is
                        // not used.
                        val channel = NotificationChannel(CHANNEL_ID,
                                context.getString(R.string.local_notification_description),
                                NotificationManager.IMPORTANCE_HIGH)
                        channel.enableLights(true)
                        channel.enableVibration(true)
                        channel.setSound(soundUri, audioAttributes)
                        channel.setLightColor(
                                applicationContext.getColor(R.color.notification_light_color)
                        )
                        channel.description =
                                context.getString(R.string.local_notification_description)

                        manager.createNotificationChannel(channel)

                }
                val extras = intent.extras
                if (extras != null) {
                        val interval = extras.getLong("NotTimKe")
                        // With 0 or a negative value, only the channel is created and nothing is
                        // shown; the value is not otherwise used.
                        if (interval > 0) {
                                title = extras.getString("NotTitleKe")
                                message = extras.getString("NotMSGKe")
                                val context: Context? = applicationContext
                                val manager =
                                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                                // Null extras fall back to default resource text; an empty string
                                // is kept as given.
                                val notificationTitle = title ?: context?.getString(R.string.push_notification_title)
                                val notificationMessage = message ?: context?.getString(R.string.you_have_a_new_ease_update_ready_to_view)
                                val soundUri: Uri =
                                        Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notification)
                                // This local intent shadows the work intent from here on.
                                val intent = Intent(context, VelriVoActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                // Every notification uses request code 0 and the same intent. Each
                                // one opens VelriVoActivity in a fresh task.
                                val pendingIntent = PendingIntent.getActivity(
                                        context, 0, intent,
                                        PendingIntent.FLAG_IMMUTABLE
                                )
                                // On Android 8 and above the notification must name a channel, so
                                // the builder takes CHANNEL_ID here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        val notification = Notification.Builder(this, CHANNEL_ID)
                                                .setSmallIcon(R.drawable.small_iconv4)
                                                .setColor(getColor(R.color.add_contact_symbol))
                                                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                                                .setAutoCancel(true)
                                                .setSound(soundUri)
                                                .setPriority(Notification.PRIORITY_MAX)
                                                .setContentIntent(pendingIntent)
                                                .setContentTitle(notificationTitle)
                                                .setStyle(Notification.BigTextStyle().bigText(notificationMessage))
                                                .setContentText(notificationMessage)
                                                .build()
                                        this.mNotification = notification
                                } else {
                                        val notification = Notification.Builder(this)
                                                .setSmallIcon(R.drawable.small_icon)
                                                .setColor(getColor(R.color.small_icon_bg))
                                                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                                                .setAutoCancel(true)
                                                .setContentIntent(pendingIntent)
                                                .setPriority(Notification.PRIORITY_MAX)
                                                .setContentTitle(notificationTitle)
                                                .setStyle(Notification.BigTextStyle().bigText(notificationMessage))
                                                .setSound(soundUri)
                                                .setContentText(notificationMessage)
                                                .build()
                                        this.mNotification = notification
                                }
                                manager.notify(notificationId, mNotification)
                        }
                }
        }

        companion object {
                /**
                 * A separate channel id from CallService's, so deleting the call channel leaves
                 * this one intact.
                 */
                const val CHANNEL_ID = "EASE_LOCAL_NOTIFICATIONS"
        }

}
