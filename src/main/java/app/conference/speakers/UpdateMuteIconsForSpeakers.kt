package app.conference.speakers

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import kotlinx.coroutines.sync.withLock

/**
 * Marks every matching attendee in attendees with the same muted value and appends it to
 * speakerTiles; ids missing from the roster are skipped.
 */
internal suspend fun VideoCallsActivity.updateMuteIconsForSpeakers(
    speakerTiles: ArrayList<AttendeePair>,
    attendees: Array<AttendeeInfo>,
    muted: Boolean,
) {
    rosterMutex.withLock {
        attendees.forEach {
            rosterHolder?.findAttendee(it.attendeeId)?.let { pair ->
                pair.attendee.isMuted = muted
                speakerTiles.add(pair)
            }
        }
    }
    // Tiles are refreshed after the mutex is released, so refreshAttendeeTile runs without holding
    // rosterMutex.
    speakerTiles.forEach { pair ->
        val attendeeId = pair.attendee.info?.attendeeId ?: return@forEach
        refreshAttendeeTile(
            pair.position,
            attendeeId,
            false,
        )
    }
}
