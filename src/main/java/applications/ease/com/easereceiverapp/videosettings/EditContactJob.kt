/*
 * Sends edited contact settings for a phone number to the server and routes the result to a
 * VideoSettingsFragment. On a 201 reply it saves the video flag locally, then refreshes the views
 * on the UI thread. Any other reply or exception hides progress and hands handleRequestError a
 * callback that reloads the primary contact.
 */
package applications.ease.com.easereceiverapp.videosettings

import android.content.Context
import app.contacts.callbacks.ServerContactDetails
import app.errorui.handleRequestError
import preferences.AppPrefs
import shared.ProcedureApi
import org.jetbrains.anko.runOnUiThread

internal class EditContactJob(
    private val api: ProcedureApi,
    private val token: String,
    private val phoneNumber: String,
    private val settings: ServerContactDetails,
    private val fragment: VideoSettingsFragment,
) {
    suspend fun run() {
        val request = api.editContact(token, phoneNumber, settings)
        try {
            val response = request.await()
            // Both checks must pass, so even a successful 200 takes the failure branch.
            if (response.isSuccessful && response.code() == 201) {
                // The saved flag comes from the fragment's state, not from settings; a null state
                // stores false.
                AppPrefs.putBoolean(
                    "pri_vid_en",
                    fragment.state?.enableVideo ?: false,
                )
                // A detached fragment has no context, so the flag is still saved but no view is
                // refreshed.
                val context = fragment.context ?: return
                context.runOnUiThread(EditContactOnUi(fragment))
            } else {
                fragment.hideProgress()
                handleRequestError(fragment, null, EditContactOnFailure(fragment))
            }
        } catch (e: Exception) {
            fragment.hideProgress()
            handleRequestError(fragment, e, EditContactOnError(fragment))
        }
    }

    private class EditContactOnUi(
        private val fragment: VideoSettingsFragment,
    ) : Function1<Context, Unit> {
        override fun invoke(context: Context) {
            VideoSettingsFragment.refreshSettingsViews(fragment)
        }
    }

    private class EditContactOnFailure(
        private val fragment: VideoSettingsFragment,
    ) : Function0<Unit> {
        override fun invoke() {
            fragment.loadPrimaryContact()
        }
    }

    private class EditContactOnError(
        private val fragment: VideoSettingsFragment,
    ) : Function0<Unit> {
        override fun invoke() {
            fragment.loadPrimaryContact()
        }
    }
}
