/*
 * Adapts a refresh to a (Context) -> Unit callback: dismisses the fragment's progress HUD, then
 * calls toggleEnabledAndNotify on it.
 */
package app.contacts.callbacks

import android.content.Context
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment

class ContactDetailsRefreshAction(val fragment: ContactDetailsFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        fragment.dismissProgressHud()
        ContactDetailsFragment.toggleEnabledAndNotify(fragment)
    }
}
