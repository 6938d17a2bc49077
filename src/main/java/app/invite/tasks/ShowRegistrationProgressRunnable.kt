/*
 * Shows the fragment's progress HUD when run; progressHud must be non-null, or it throws.
 */
package app.invite.tasks

import applications.ease.com.easereceiverapp.registeruser.ConfirmationRegistrationFrag

class ShowRegistrationProgressRunnable(private val frag:ConfirmationRegistrationFrag) :Runnable{
    override fun run() {
        frag.progressHud!!.show()
    }
}
