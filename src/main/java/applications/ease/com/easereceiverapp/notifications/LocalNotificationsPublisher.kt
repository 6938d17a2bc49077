/*
 * Passes every received broadcast's intent unchanged to LocalNotificationService as queued work,
 * so the notification is built there rather than in onReceive.
 */
package applications.ease.com.easereceiverapp.notifications

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

class LocalNotificationsPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val componentName = ComponentName(context, LocalNotificationService::class.java)
        // Every item uses job id 1.
        JobIntentService.enqueueWork(context, componentName, 1, intent)
    }
}
