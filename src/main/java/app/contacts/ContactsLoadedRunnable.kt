package app.contacts

import applications.ease.com.easereceiverapp.invitecontacts.InvitedContactsFragment

/** Shows the invited contacts once they are loaded, and hides the progress HUD. */
class ContactsLoadedRunnable(val fragment: InvitedContactsFragment) : Runnable {
    /**
     * Updates views and the adapter, so it has to run on the UI thread.
     */
    override fun run() {
        fragment.hideProgress()
        fragment.adapter?.notifyDataSetChanged()
        fragment.updateViewVisibility()
    }
}
