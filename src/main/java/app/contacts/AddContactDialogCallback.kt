/*
 * Adapts the (dialog, which) button callback so that whichever button it is attached to calls
 * proceed() on the given page.
 */
package app.contacts

import android.content.DialogInterface
import applications.ease.com.easereceiverapp.invitecontacts.AddContactFragment

class AddContactDialogCallback(val fragment: AddContactFragment) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        fragment.proceed()
    }
}
