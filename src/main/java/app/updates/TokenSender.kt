/*
 * Sends the push token to the backend once the instance-id task completes, from a coroutine the
 * caller does not wait for.
 */
package app.updates

import android.content.Context
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient

/** Sends this device's push token to the backend for the receiver that authKey signs in. */
class TokenSender(private val context: Context, private val authKey: String) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        // A failed task, or a null result or token, ends here with nothing sent.
        val pushToken = task.takeIf { it.isSuccessful }?.result?.token ?: return
        GlobalScope.launch {
            // Any exception from the call ends the coroutine quietly, and nothing here tries
            // again.
            try {
                ApiClient.procedureApi().registerPushToken(authKey, pushToken).await()
            } catch (e: Exception) {
            }
        }
    }
}
