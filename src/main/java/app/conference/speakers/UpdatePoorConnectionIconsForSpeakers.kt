/*
 * Applies a batch of signal-strength updates to the roster. Under rosterMutex, each attendee found
 * in the roster gets its poor-connection flag set and its entry added to speakerTiles, and
 * videoStreamingPausedLocally records whether the self attendee was reported poor. After the lock
 * is released, the function shows a notice if that flag is set and refreshes each collected tile.
 * The flag is an in/out Ref, so a true value passed in stays true and also triggers the notice.
 */
package app.conference.speakers

import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import com.cyrilin.receiver.R
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

internal suspend fun VideoCallsActivity.updatePoorConnectionIconsForSpeakers(
    videoStreamingPausedLocally: Ref.BooleanRef,
    speakerTiles: ArrayList<AttendeePair>,
    signalUpdates: Array<SignalUpdate>,
) {
    rosterMutex.withLock {
        // Low and None count as poor; any other strength clears the attendee's flag.
        signalUpdates.forEach { signalUpdate ->
            val poor = signalUpdate.signalStrength == SignalStrength.Low ||
                signalUpdate.signalStrength == SignalStrength.None
            rosterHolder?.findAttendee(signalUpdate.attendeeInfo.attendeeId)?.let { pair ->
                pair.attendee.hasPoorConnection = poor
                speakerTiles.add(pair)
            }
            // Set once the self attendee's entry is poor, whatever entries follow it, so the local
            // pause message shows.
            videoStreamingPausedLocally.element = videoStreamingPausedLocally.element ||
                rosterHolder?.isSelfAttendee(signalUpdate.attendeeInfo.attendeeId) == true && poor
        }
    }

    if (videoStreamingPausedLocally.element) {
        notify(getString(R.string.video_streaming_paused_locally))
    }

    speakerTiles.forEach { pair ->
        val attendeeId = pair.attendee.info?.attendeeId ?: return@forEach
        refreshAttendeeTile(
            pair.position,
            attendeeId,
            false,
        )
    }
}
