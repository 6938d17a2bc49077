/*
 * On click, either opens a delete confirmation dialog for the shown contact (actionId 0) or
 * enables primary video on a settings fragment (any other id).
 */
package app.contacts.callbacks

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment
import app.contacts.DeleteContactDialogFragment

class DeletedContactDialogClickListener  (val fragment: Fragment, val actionId: Int): View.OnClickListener {


    override fun onClick(view: View?) {
        when(actionId){
            0 -> {
                val contactsFrag = (fragment as ContactDetailsFragment)
                val deleteContactDialogFrag = DeleteContactDialogFragment()
                // The contact fragment becomes the dialog's callback, and the invited contact
                // travels in the arguments under the same key that is later used as the dialog
                // tag.
                deleteContactDialogFrag.callback = contactsFrag
                val arguments = Bundle()
                arguments.putParcelable("DELETED_CONTACT_NUM_ARG", contactsFrag.invitedContact)
                deleteContactDialogFrag.arguments = arguments
                // If the fragment has no activity, the safe-call chain stops and no dialog is
                // shown.
                contactsFrag.activity?.supportFragmentManager?.beginTransaction()?.let { deleteContactDialogFrag.show(it, "DELETED_CONTACT_NUM_ARG") }
            }
            else -> (fragment as VideoSettingsFragment).setPrimaryVideoEnabled(true)
        }
    }
}
