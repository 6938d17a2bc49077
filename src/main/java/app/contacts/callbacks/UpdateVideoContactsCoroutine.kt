/*
 * A suspend function object that uploads the selected video contacts and reports the result to the
 * confirm fragment. Success means a non-null, successful response with HTTP status 201, and then
 * the done step runs on the UI thread. Any other outcome, including an exception from await, goes
 * to handleRequestError.
 */
package app.contacts.callbacks

import shared.ProcedureApi
import applications.ease.com.easereceiverapp.contacts.ConfirmVideoContactsFragment
import com.google.gson.JsonObject
import app.errorui.handleRequestError

class UpdateVideoContactsCoroutine (private val apiService: ProcedureApi, private val userId: String,
                                                                         private val authToken: String,
                                                                         private val contactsPayload: JsonObject, private val fragment: ConfirmVideoContactsFragment){

    suspend operator fun invoke(){
        contactsPayload.run {
            val pendingResponse = apiService.submitVideoContacts(userId, authToken, contactsPayload)
            try{
                val resp = pendingResponse?.await()
                // A 200 or any other 2xx status still counts as a failure here, because only 201
                // passes.
                val isValidResponse = resp != null && resp.isSuccessful && resp.raw().code == 201
                fragment.dismissProgress()
                if (isValidResponse) {
                    fragment.activity?.run{
                        runOnUiThread(FragmentDelayedActionRunnable(fragment, 0))
                    }
                }else{
                    handleRequestError(fragment, null, null)
                }
            }catch(e: Exception){
                fragment.dismissProgress()
                handleRequestError(fragment, e, null)
            }
        }
    }
}
