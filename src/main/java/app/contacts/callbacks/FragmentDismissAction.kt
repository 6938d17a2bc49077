/*
 * A callback that ignores its context and calls updateViews on the held fragment.
 */
package app.contacts.callbacks

import android.content.Context
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment

class FragmentDismissAction(val fragment: ContactDetailsFragment): (Context) -> Unit {
    override fun invoke(context: Context) {
        fragment.updateViews()
    }
}
