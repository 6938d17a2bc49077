package app.invite.tasks

import applications.ease.com.easereceiverapp.registeruser.ReceivedInvitationFrag

/**Shows the progress HUD of [ReceivedInvitationFrag]*/
internal class ShowProgressRunnable(private val fragment:ReceivedInvitationFrag):Runnable{

    override fun run() {
        // Throws if progressHud is null, so this must not run before the HUD is created.
        fragment.progressHud!!.show()
    }

}
