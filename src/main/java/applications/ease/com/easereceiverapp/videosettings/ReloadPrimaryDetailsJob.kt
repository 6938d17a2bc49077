/*
 * Fetches the server's contact details for a phone number and stores them on a
 * VideoSettingsFragment. run reads the session token and awaits the request. On a 200 with a body,
 * it replaces fragment.state and then posts a UI-thread step that hides progress and refreshes the
 * views. Any other reply or exception hides progress and passes handleRequestError a callback that
 * reloads the primary contact name.
 */
package applications.ease.com.easereceiverapp.videosettings

import android.content.Context
import app.contacts.callbacks.ServerContactDetails
import session.SessionStore
import app.errorui.handleRequestError
import shared.ProcedureApi
import org.jetbrains.anko.runOnUiThread

internal class ReloadPrimaryDetailsJob(
    private val fragment: VideoSettingsFragment,
    private val api: ProcedureApi,
    private val phoneNumber: String,
) {
    suspend fun run() {
        try {
            val token = SessionStore.getToken()
            val response = api.getContact(token, phoneNumber).await()
            // Only a 200 yields a body, so any other code, or a 200 with no body, takes the
            // failure branch.
            val body = response.takeIf { it.code() == 200 }?.body()
            if (body != null) {
                // Flags missing from the reply become false.
                fragment.state = ServerContactDetails(
                    enableVideo = body.enableVideo ?: false,
                    isPrimaryVideoContact = body.isPrimaryVideoContact ?: false,
                )
                // The state is set even when the fragment is detached; only the view refresh is
                // skipped.
                val context = fragment.context ?: return
                context.runOnUiThread(ReloadDetailsOnUi(fragment))
            } else {
                fragment.hideProgress()
                handleRequestError(fragment, null, ReloadDetailsOnFailure(fragment))
            }
        } catch (e: Exception) {
            fragment.hideProgress()
            handleRequestError(fragment, e, ReloadDetailsOnError(fragment))
        }
    }

    private class ReloadDetailsOnUi(private val fragment: VideoSettingsFragment) : Function1<Context, Unit> {
        override fun invoke(context: Context) {
            fragment.hideProgress()
            VideoSettingsFragment.refreshSettingsViews(fragment)
        }
    }

    private class ReloadDetailsOnFailure(private val fragment: VideoSettingsFragment) : Function0<Unit> {
        override fun invoke() {
            fragment.loadPrimaryContactName()
        }
    }

    private class ReloadDetailsOnError(private val fragment: VideoSettingsFragment) : Function0<Unit> {
        override fun invoke() {
            fragment.loadPrimaryContactName()
        }
    }
}
