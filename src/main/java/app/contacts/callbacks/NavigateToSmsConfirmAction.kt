/*
 * A callback that navigates from contact details to the SMS confirmation destination, passing the
 * held bundle.
 */
package app.contacts.callbacks

import android.content.Context
import android.os.Bundle
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import com.cyrilin.receiver.R

class NavigateToSmsConfirmAction(
    val fragment: ContactDetailsFragment,
    val bundle: Bundle

): (Context) -> Unit {
    override fun invoke(context: Context) {
        val navController = fragment.navController
        // If the fragment has no navController, invoking the callback does nothing.
        if (navController != null) {
            navController.navigateSafely(R.id.contactDetails_to_sms_confirmation_fragment, bundle)
        }
    }
}
