/*
 * On actionId 0, packs the invited contact from the contact details fragment into navigation
 * arguments and opens SMS confirmation in single-number mode. Any other id turns primary video off
 * in video settings.
 */
package app.contacts.callbacks

import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.contacts.ContactDetailsFragment
import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment
import android.os.Bundle
import org.jetbrains.anko.runOnUiThread

class InviteContactsClickListener  (val fragment: Fragment, val actionId: Int): View.OnClickListener {


    override fun onClick(view: View?) {
        when(actionId){
            0 -> {
                val bundle = Bundle()
                bundle.putBoolean("SINGLE_INVITATION_MODE_ARG", true)
                // The cast on this line smart-casts fragment for the following lines. The number
                // is stored apart from the parcelled contact and is null when there is no invited
                // contact.
                bundle.putString("SINGLE_PHONE_NUMBER_ARG", (fragment as ContactDetailsFragment).invitedContact?.number)
                bundle.putParcelable("NEWLY_INVITED_CONTACTS_LIST", fragment.invitedContact)
                // The USER_OR flag is copied from the fragment's own arguments and is false when
                // they are absent.
                bundle.putBoolean("com.easereceiverapp.velrivo.USER_OR",fragment.arguments?.getBoolean("com.easereceiverapp.velrivo.USER_OR",false) ?: false)
                fragment.context?.run{
                    // Navigation runs on the UI thread and is skipped when the fragment has no
                    // context.
                    runOnUiThread(NavigateToSmsConfirmAction(fragment,bundle))
                }
            }
            else -> {
                (fragment as VideoSettingsFragment).setPrimaryVideoEnabled(false)
            }
        }
    }
}
