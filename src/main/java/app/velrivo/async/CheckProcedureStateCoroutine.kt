/*
 * Checks connectivity, then either shows a connectivity dialog on the UI thread or starts a
 * procedure status check in a new global coroutine. The user id and secret key are read from the
 * session store before launching, and the launched check receives those values.
 */
package app.velrivo.async

import app.errorui.handleRequestError
import app.screens.actions.ConnectivityDialogRunnable
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.ApiClient
import services.NetworkUtils
import session.SessionStore
import kotlin.coroutines.EmptyCoroutineContext

class CheckProcedureStateCoroutine(private val fragment: UpdatesScreenFrag) {
    suspend operator fun invoke() {
        // The network check runs off the main thread; a detached fragment counts as offline, and
        // then nothing is shown.
        val isConnected = withContext(Dispatchers.Default) {
            val activity = fragment.activity ?: return@withContext false
            NetworkUtils.isConnected(activity)
        }
        // A null activity here skips the dialog silently.
        if (!isConnected) {
            fragment.activity?.runOnUiThread(ConnectivityDialogRunnable(fragment, 1))
        } else {
            val procedureApi = ApiClient.procedureApi()
            val userId = SessionStore.getUserId()
            val secretKey = SessionStore.getSecretKey()
            try {
                // launch returns at once and the caller does not wait. Errors thrown inside the
                // launched coroutine do not reach this catch, which only sees failures in starting
                // it.
                GlobalScope.launch(EmptyCoroutineContext, CoroutineStart.DEFAULT) { ProcedureStatusCheckCoroutine(procedureApi, userId, secretKey, fragment).invokeSuspend() }
            } catch (e: Exception) {
                fragment.handleRequestError(e)
            }
        }
    }
}
