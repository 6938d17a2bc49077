package app.videocall.ui

import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment

/**
 * The retry of a failed clearPreviousPrimaryContact: runs it again with the same fragment.
 */
class ClearPreviousPrimaryContactRetry(private val fragment: SelectVideoContactFragment) : () -> Unit {
    override fun invoke() {
        // Each invoke is one more attempt; nothing here limits how many.
        SelectVideoContactFragment.clearPreviousPrimaryContact(fragment)
    }
}
