package app.contacts

import android.view.View
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.invitecontacts.ContactSettingsFrag
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.IncomingCallActivity
import com.cyrilin.receiver.R

/**
 * Shared click listener used by multiple views in this package:
 * - case 0: From the contact-settings screen - navigate to either
 *   invited-contact or select-contacts depending on invited state.
 * - any other value: on the incoming-call screen, close system dialogs,
 *   finish the activity and decline the call.
 */
class ViewClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val frag = target as ContactSettingsFrag

                // Contacts already invited lead to the invited list; otherwise the user goes on to
                // pick contacts.
                if (frag.isInvitedContact) {
                    frag.navController?.navigateSafely(R.id.action_contactSettingsFrag_to_invitedContact)
                } else {
                    frag.navController?.navigateSafely(R.id.action_contactSettingsFrag_to_selectContactsFrag)
                }
            }
            else -> {
                val incomingCallActivity = target as IncomingCallActivity
                // System dialogs are closed first, then the activity is finished, and the activity
                // itself is passed as the context to decline the call.
                incomingCallActivity.closeSystemDialogs()
                incomingCallActivity.finish()
                incomingCallActivity.declineCall(incomingCallActivity)
            }
        }
    }
}
