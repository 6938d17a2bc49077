/*
 * On run, dismisses the page's progress HUD, doing nothing if the HUD is null.
 */
package app.contacts

import applications.ease.com.easereceiverapp.invitecontacts.InvitedContactsFragment

class HideProgressRunnable(val fragment: InvitedContactsFragment) : Runnable {
    override fun run() {
        fragment.progressHud?.dismiss()
    }
}
