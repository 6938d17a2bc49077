/*
 * Asks for the non-primary receivers of a lead using the session token. On HTTP 200 with a contact
 * list, it opens the procedure screen with the count holder and the number of contacts. Every path
 * hides the progress HUD first. Other responses and thrown exceptions go to the shared error
 * handler.
 */
package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import app.errorui.handleRequestError
import app.lannenex.tasks.LicenseInfo
import session.SessionStore
import shared.ProcedureApi

class ContactsCountCoroutine(
    val frag: UpdatesScreenFrag,
    val repository: ProcedureApi,
    val leadId: String,
    val countHolder: LicenseInfo
) {
    suspend fun invokeSuspend() {
        try {
            val res = repository.getNonPrimaryReceivers(
                SessionStore.getToken(),
                leadId
            ).await()
            // An empty list still passes this check and opens the screen with a count of 0.
            if (res.raw().code == 200 && res.body()?.contacts != null) {
                frag.hideProgressHud()
                frag.openProcedureScreen(
                    countHolder,
                    res.body()?.contacts?.size ?: 0
                )
            } else {
                frag.hideProgressHud()
                handleRequestError(frag, null, null)
            }
        } catch (f: Exception) {
            frag.hideProgressHud()

            handleRequestError(frag, f, null)
        }


    }

}
