package app.videocall.ui

import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment

/**
 * Callable with no arguments that reloads the contact list of the given fragment through
 * fetchContactsWithFlag.
 */
class FragmentRefreshAction(private val fragment: SelectVideoContactFragment) : () -> Unit {
    override fun invoke() {
        SelectVideoContactFragment.fetchContactsWithFlag(fragment)
    }
}
