package applications.ease.com.easereceiverapp.notifications

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import v.QueuedIntentService

/**
 * Passes a received broadcast on to LocalNotificationService through its work queue.
 */
class LocalNotificationsPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val velriVoIntent = Intent(context, LocalNotificationService::class.java).apply {
            putExtra(
                "NotMSGKe",
                intent.getStringExtra("NotMSGKe")
            )
            putExtra(
                "NotTitleKe",
                intent.getStringExtra("NotTitleKe")
            )
            putExtra(
                "NotTimKe",
                intent.getLongExtra("NotTimKe", 0)
            )
        }
        val componentName = ComponentName(context, LocalNotificationService::class.java)
        // The shared lock is held while the enqueuer is fetched and the work is added. Every item
        // uses job id 1.
        synchronized(QueuedIntentService.lock) {
            val vEaseJobService = QueuedIntentService.getWorkEnqueuer(
                context, componentName, true,
                1
            )
            vEaseJobService.ensureJobId(1)
            vEaseJobService.enqueueWork(intent)
        }
    }
}
