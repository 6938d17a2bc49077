package app.conference.speakers

import app.conference.chime.VideoSubscription
import app.conference.chime.VideoQuality
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import com.cyrilin.receiver.R
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

/**
 * Low and None quality both count as a poor connection; other qualities clear the flag.
 */
internal suspend fun VideoCallsActivity.updatePoorConnectionIconsForSpeakers(
    videoStreamingPausedLocally: Ref.BooleanRef,
    speakerTiles: ArrayList<AttendeePair>,
    speakerStates: Array<VideoSubscription>,
) {
    rosterMutex.withLock {
        speakerStates.forEach { scoreKey ->
            val poor = scoreKey.quality == VideoQuality.Low ||
                scoreKey.quality == VideoQuality.None
            attendeeRoster?.findAttendee(scoreKey.attendee.attendeeId)?.let { pair ->
                pair.attendee.hasPoorConnection = poor
                speakerTiles.add(pair)
            }
            // Overwritten on every entry, so only the last state in speakerStates decides whether
            // the local pause message shows.
            videoStreamingPausedLocally.element =
                attendeeRoster?.isSelf(scoreKey.attendee.attendeeId) == true && poor
        }
    }

    // Checked after the mutex is released, so the message is shown without holding rosterMutex.
    if (videoStreamingPausedLocally.element) {
        showMessage(getString(R.string.video_streaming_paused_locally))
    }

    // Entries whose attendee has no info are skipped rather than refreshed.
    speakerTiles.forEach { pair ->
        val attendeeId = pair.attendee.info?.attendeeId ?: return@forEach
        refreshSpeakerTile(
            pair.position,
            attendeeId,
            false,
        )
    }
}
