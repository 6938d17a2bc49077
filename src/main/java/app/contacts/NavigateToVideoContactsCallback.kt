/*
 * When invoked, navigates the SMS confirmation fragment to the video-contacts destination with the
 * stored bundle; the context argument is unused, and a null nav controller means nothing happens.
 */
package app.contacts

import android.content.Context
import android.os.Bundle
import app.errorui.navigateSafely

class NavigateToVideoContactsCallback(private val fragment: applications.ease.com.easereceiverapp.invitecontacts.SMSConfirmationFragment, private val args: Bundle) : Function1<Context, Unit> {

    override fun invoke(context: Context) {
        val currentNavController = fragment.navController
        if (currentNavController != null) {
            navigateSafely(currentNavController, com.cyrilin.receiver.R.id.action_SMSconfirmFrag_to_confirmVideoContacts, args)
        }
    }
}
