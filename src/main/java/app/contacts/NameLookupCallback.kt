package app.contacts

import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import com.cyrilin.receiver.R
import kotlin.jvm.internal.Ref

/**
 * Receives a name, stores it prefixed with the "named" text and posts the
 * SMS preview update to the UI thread.
 */
class NameLookupCallback(
    private val fragment: SMSConfirmationFragment,
    private val userName: Ref.ObjectRef<String>
) : (String?) -> Unit {
    override fun invoke(result: String?) {
        if (result != null) {
            // A null result leaves any earlier name in place; the preview is still posted.
            userName.element = "${fragment.getString(R.string.named)} $result"
        }

        val activity = fragment.activity
        // The update runs on the UI thread because this callback may arrive on another thread;
        // with no activity the preview is skipped.
        if (activity != null) {
            activity.runOnUiThread(UiUpdateRunnable(0, fragment, userName))
        }
    }
}
