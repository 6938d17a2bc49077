/*
 * Sends the content selection from SelectContentFrag to the procedure API, or shows the
 * no-connectivity alert when the device is offline. The connectivity check runs on the Default
 * dispatcher. The request then runs in a GlobalScope coroutine, so this function returns before
 * the request completes and the coroutine is not cancelled along with the fragment. A 200 response
 * navigates to invite contacts and a 404 shows the registration-expired dialog. Every other
 * response or exception dismisses progress and then shows the generic error.
 */
package app.screens.actions

import android.app.Activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag

import app.errorui.showGenericError

import session.SessionStore

import retrofit2.HttpException

import network.ApiClient
import services.NetworkUtils

suspend fun updateSelectedMediaCoroutine(frag: SelectContentFrag) {
    var connected = false
    withContext(Dispatchers.Default) {
        connected = NetworkUtils.isConnected(frag.activity as Activity)
    }
    if (!connected) {
        frag.activity?.runOnUiThread(ConnectivityDialogRunnable(frag, 0))
        return
    }

    val apiService = ApiClient.procedureApi()
    val procedureId = SessionStore.getProcedureId()
    val token = SessionStore.getToken()
    try {
        // The update request runs detached; its result is handled inside the launched coroutine
        GlobalScope.launch {
            try {
                val json = SelectContentFrag.buildContentJson(frag)
                val apiResponse = apiService.updateProcedureOptions(procedureId, token, json)?.await()
                frag.dismissProgress()
                // isSuccessful alone is not enough to navigate: a 204, for example, counts as
                // successful but falls through to the generic error.
                if (apiResponse != null && apiResponse.isSuccessful && apiResponse.code() == 200) {
                    SelectContentFrag.navigateToInviteContacts(frag)
                    return@launch
                }
                if (apiResponse?.code() == 404) {
                    val activity = frag.activity
                    activity?.runOnUiThread(MediaDialogRunnable(0, activity, frag))
                    return@launch
                }
                frag.showGenericError(null)
            } catch (e: HttpException) {
                frag.dismissProgress()
                frag.showGenericError(null)
            } catch (e: Throwable) {
                frag.dismissProgress()
                frag.showGenericError(null)
            }
        }
    } catch (e: Exception) {
        frag.dismissProgress()
        frag.showGenericError(null)
    }
}
