/*
 * Schedules a one-shot broadcast to LocalNotificationsPublisher that carries the missed-video
 * title and body from string resources and fires about 1500 ms after the call. The PendingIntent
 * is kept in a companion field, so it can be read without an instance, and each call replaces it.
 * Both SDK branches use request code 0 and the same target class, so repeated calls resolve to the
 * same PendingIntent identity.
 */
package app.conference.speakers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import applications.ease.com.easereceiverapp.notifications.LocalNotificationsPublisher
import com.cyrilin.receiver.R
import java.util.Calendar

class MissedCallAlarmScheduler {

    companion object {
        /**
         * Shared by every instance and overwritten by each scheduleMissedCallNotification call
         * with the PendingIntent it registered.
         */
        var pendingAlarmIntent: PendingIntent? = null
    }

    private var alarmManager: AlarmManager? = null

    fun scheduleMissedCallNotification(context: Context?) {

        val title = context?.getString(R.string.missed_video_title)
        val body = context?.getString(R.string.missed_video_body)

        alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Delay in milliseconds, sent as the "NotTimKe" extra and also added to the current time
        // to get the trigger time.
        val interval: Long = 1500
        val notificationIntent = Intent(context, LocalNotificationsPublisher::class.java).apply {
            putExtra("NotTitleKe", title)
            putExtra("NotMSGKe", body)

            putExtra("NotTimKe", interval)
        }
        val alarmTime = Calendar.getInstance()
        // The alarm fires 1500 ms from now.
        alarmTime.timeInMillis += interval

        // From Android 12 (S) a PendingIntent must declare its mutability, so that branch passes
        // FLAG_MUTABLE; older versions use FLAG_UPDATE_CURRENT, which puts the new extras into an
        // existing matching PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingAlarmIntent = PendingIntent.getBroadcast(
                context,
                0, notificationIntent, PendingIntent.FLAG_MUTABLE
            )
            // set() with RTC_WAKEUP wakes the device at a wall-clock time, but the system may
            // batch and defer it, so 1500 ms is a minimum rather than an exact delay.
            alarmManager?.set(
                AlarmManager.RTC_WAKEUP,
                alarmTime.timeInMillis,
                pendingAlarmIntent
            )

        } else {
            pendingAlarmIntent = PendingIntent.getBroadcast(
                context,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            alarmManager?.set(
                AlarmManager.RTC_WAKEUP,
                alarmTime.timeInMillis,
                pendingAlarmIntent
            )


        }
    }
}
