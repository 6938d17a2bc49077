package app.videocall.ui

import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment

/**
 * Callable with no arguments that sends the previous primary contact's settings again through
 * clearPreviousPrimaryContact.
 */
class FragmentRefreshAction(private val fragment: SelectVideoContactFragment) : () -> Unit {
    override fun invoke() {
        SelectVideoContactFragment.clearPreviousPrimaryContact(fragment)
    }
}
