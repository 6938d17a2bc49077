/*
 * Records the local attendee's poor-connection flag under rosterMutex, then refreshes the local
 * tile after releasing the lock.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import kotlinx.coroutines.sync.withLock

internal suspend fun VideoCallsActivity.updatePoorConnectionForLocal(poor: Boolean) {
    rosterMutex.withLock {
        rosterHolder?.getSelfPosition()?.attendee?.hasPoorConnection = poor
    }
    updateLocalTile(false)
}
