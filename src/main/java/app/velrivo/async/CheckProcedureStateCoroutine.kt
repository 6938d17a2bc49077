package app.velrivo.async

import android.app.Activity
import app.errorui.handleRequestError
import app.screens.actions.ConnectivityDialogRunnable
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import com.facebook.imageutils.CredentialStore
import device.DeviceIdentity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.ApiProvider
import util.DebugLogger
import kotlin.coroutines.EmptyCoroutineContext

class CheckProcedureStateCoroutine(private val fragment: UpdatesScreenFrag) {
    suspend operator fun invoke() {
        // The network check runs off the main thread; the cast throws if the fragment is detached.
        val isConnected = withContext(Dispatchers.Default) {
            val iStartActivity = fragment.activity as Activity
            DebugLogger.isNetworkAvailable(iStartActivity)
        }
        "$isConnected" + "Connected="
        if (!isConnected) {
            // Offline, a connectivity dialog with code 1 is shown on the UI thread and no request
            // is made.
            fragment.activity?.runOnUiThread(ConnectivityDialogRunnable(fragment, 1))
        } else {
            val procedureApi = ApiProvider.procedureApi()
            fragment.activity
            val nodeId = DeviceIdentity.nodeId()
            // Uses the primary secret, then the fallback, then an empty string.
            val nodeSecret = CredentialStore.getInstance().primarySecret ?: CredentialStore.getInstance().fallbackSecret ?: ""
            try {
                // launch returns at once, so this catch only covers launch failures; errors inside
                // the status check do not reach handleRequestError here.
                GlobalScope.launch(EmptyCoroutineContext, CoroutineStart.DEFAULT, ProcedureStatusCheckCoroutine(procedureApi, nodeId, nodeSecret, fragment))
            } catch (e: Exception) {
                fragment.handleRequestError(e)
            }
        }
    }
}
