/*
 * On actionId 0, sends the contacts selected on the confirm screen to the server. It filters them,
 * builds a JSON body of digit-only numbers, reads the user id and token from SessionStore, and
 * passes these to UpdateVideoContactsCoroutine on a global coroutine. With nothing selected, it
 * finishes the screen directly. Id 1 forwards to QR screen navigation, and any other id dismisses
 * the disable-video dialog with a true result.
 */
package app.contacts.callbacks

import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ConfirmVideoContactsFragment
import applications.ease.com.easereceiverapp.velrivo.ShowQRcodeForERFrag
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.errorui.digitsOnly
import app.errorui.handleRequestError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import network.ApiClient
import videosettings.DisablePrimaryVideoDialog
import session.SessionStore

class FragmentClickActionListener (val fragment: Fragment, val actionId: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when(actionId){
            0 -> {
                val confirmFragment = fragment as ConfirmVideoContactsFragment
                // Null entries and unselected contacts are dropped, so the request lists only
                // checked rows.
                val selectedContacts = confirmFragment.allContacts.filter { it != null && it.selected }
                if (selectedContacts.isNotEmpty()){
                    confirmFragment.progressHud?.show()
                    val jsonObject = JsonObject()
                    jsonObject.add(
                        "contacts", JsonArray().apply {
                            for (contact in selectedContacts) {
                                // Each number is reduced to its digits; a contact with a null
                                // number adds a JSON null element to the array.
                                add(contact?.number?.let { it.digitsOnly() })
                            }
                        }
                    )
                    val apiService = ApiClient.procedureApi()
                    val userId = SessionStore.getUserId()
                    val authToken = SessionStore.getToken()
                    try {
                        val updateContacts = UpdateVideoContactsCoroutine(apiService, userId, authToken, jsonObject, confirmFragment)
                        GlobalScope.launch {
                            updateContacts.invoke()
                        }
                    } catch (e: Exception) {
                        confirmFragment.dismissProgress()
                        handleRequestError(confirmFragment, e, null)
                    }
                }else{
                    // An empty selection skips both the request and the progress indicator and
                    // goes straight to the done step.
                    confirmFragment.onVideoContactsDone()
                }
            }
            1 -> {
                (fragment as ShowQRcodeForERFrag).navigateToUpdates(false)
            }
            else -> {
                (fragment as DisablePrimaryVideoDialog).dismissWithResult(true)
            }
        }
    }
}
