/*
 * Runnable that dismisses the fragment's progress HUD, and it throws if progressHud is still null.
 */
package app.invite.tasks

import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag

/**Dismisses the progress HUD of [ReceivedInvitationFrag]*/
internal class HideProgressRunnable(private val fragment:ReceivedInvitationFrag):Runnable{

    override fun run() {
        fragment.progressHud!!.dismiss()
    }

}
