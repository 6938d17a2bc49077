/*
 * Cancels all notifications this app has posted; a null context or a missing service does nothing.
 */
package notifications

import android.app.NotificationManager
import android.content.Context

/** Clears the app's notifications. */
object NotificationHelper {
    fun clear(context: Context?) {
        (context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
    }
}
