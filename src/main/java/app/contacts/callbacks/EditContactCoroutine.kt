/*
 * Sends an editContact request and suspends until it completes, then updates the contact details
 * fragment. Only a successful response with code 201 runs updateViews and then dismissProgressHud
 * on the UI thread. Every other outcome (another success code, an unsuccessful or null response,
 * or an exception) dismisses the HUD and calls toggleEnabledAndNotify on the UI thread when the
 * fragment still has a context, and then calls handleRequestError.
 */
package app.contacts.callbacks

import android.content.Context
import app.errorui.handleRequestError
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import org.jetbrains.anko.runOnUiThread
import shared.ProcedureApi

suspend fun editContactCoroutine(
    api: ProcedureApi,
    token: String,
    phoneNumber: String,
    contactInfo: ServerContactDetails,
    fragment: ContactDetailsFragment)
{
    //Execute request
    val request = api
        .editContact(token, phoneNumber, contactInfo)
    try {
        // A null request gives a null response, which falls into the failure branch.
        val response = request?.await()

        when {
            response != null && response.isSuccessful() -> {
                when (response.code()) {
                    201 -> { //Get success response
                        // Without a context the function returns, so neither updateViews nor
                        // dismissProgressHud runs.
                        val context: Context = fragment.context ?: return
                        context.runOnUiThread {
                            with(fragment) {
                                updateViews()
                                dismissProgressHud()
                            }
                        }
                    }
                    else -> {
                        val context = fragment.context
                        if (context != null) {
                            context.runOnUiThread {
                                fragment.dismissProgressHud()
                                ContactDetailsFragment
                                    .toggleEnabledAndNotify(fragment)
                            }
                        }
                        // handleRequestError runs directly on the calling thread, so it may run
                        // before the block handed to runOnUiThread.
                        handleRequestError(fragment, null, null)
                    }
                }
            }
            else -> {
                val context = fragment.context
                if (context != null) {
                    context.runOnUiThread {
                        with(fragment) {
                            fragment.dismissProgressHud()
                            ContactDetailsFragment
                                .toggleEnabledAndNotify(fragment)
                        }
                    }
                }
                handleRequestError(fragment, null, null)
            }
        }
    } catch (e: Exception) {
        val context = fragment.context
        if (context != null) {
            context.runOnUiThread {
                fragment.dismissProgressHud()
                ContactDetailsFragment
                    .toggleEnabledAndNotify(fragment)
            }
        }
        handleRequestError(fragment, null, null)
    } }
