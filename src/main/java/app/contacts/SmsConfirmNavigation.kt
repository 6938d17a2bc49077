/*
 * Called with a Context it does not use, it dismisses the fragment's progress dialog and navigates
 * to the updates screen only when a controller exists.
 */
package app.contacts

import android.content.Context
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment
import com.cyrilin.receiver.R

/**
 * Dismisses the progress dialog and navigates to the updates screen.
 */
class SmsConfirmNavigation(private val fragment: SMSConfirmationFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        fragment.dismissProgress()
        fragment.navController?.navigateSafely(R.id.action_SMSconfirmFrag_to_updatesScreenFrag)
    }
}
