/*
 * Sends a blockContact request for the phone number and suspends until it completes, then updates
 * the contact details fragment. Only a successful response with code 200 leads to
 * dismissProgressHud and showUpdatesScreen on the UI thread. Any other code, an unsuccessful or
 * null response, or a thrown exception leads to dismissProgressHud followed by handleRequestError.
 */
package app.contacts.callbacks

import app.errorui.handleRequestError
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import org.jetbrains.anko.runOnUiThread
import shared.ProcedureApi

suspend fun deleteContactCoroutine(
    api: ProcedureApi,
    phoneNumber: String,
    token: String,
    fragment: ContactDetailsFragment)
{
    //Execute request
    val request = api
        .blockContact(phoneNumber, token)
    // A null request gives a null response, which takes the error branch instead of throwing.
    try {
        val response = request?.await()

        when {
            response != null && response.isSuccessful() -> {
                when (response.code()) {
                    200 -> {
                        //Get success response
                        val context = fragment.context ?: return
                        context.runOnUiThread {
                            with(fragment) {
                                dismissProgressHud()
                                showUpdatesScreen()
                            }
                        }
                    }
                    else -> {
                        fragment.dismissProgressHud()
                        handleRequestError(fragment, null, null)
                    }
                }
            }
            else -> {
                fragment.dismissProgressHud()
                handleRequestError(fragment, null, null)
            }
        }
    } catch (e: Exception) {
        fragment.dismissProgressHud()
        handleRequestError(fragment, e, null)
    }
}
