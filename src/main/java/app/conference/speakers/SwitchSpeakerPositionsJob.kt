package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock

/**
 * Coroutine job to make [speaker] the active speaker and put the old active speaker at [newPosition] UI grid position
 * */
class SwitchSpeakerPositionsJob(
    private val activity: VideoCallsActivity,
    private val changedFlag: Ref.BooleanRef,
    private val newPosition: Int,
    private val speaker: ChimeAttendee
) {

    suspend fun run() {
        // Roster mutations happen under the activity lock; the redraw calls below run after it is
        // released.
        activity.rosterMutex.withLock {
            val oldSpeaker = activity.rosterHolder?.activeSpeaker
            val newSpeaker: ChimeAttendee?
            val gridAttendees = activity.rosterHolder?.attendees
            //get the newSpeaker attendee to be promoted , preserve the old active speaker back on the grid

            val isActiveSpeakerSelf = activity.rosterHolder?.isSelfAttendee(oldSpeaker?.info?.attendeeId) ?: false
            if (isActiveSpeakerSelf && newPosition != 0) {
                // Self is the active speaker, so self is taken off its slot and grid slot 0 is
                // handed to the displaced old speaker; this branch marks slot 0 as changed too.
                newSpeaker = if (gridAttendees==null || gridAttendees.size==0) null else gridAttendees.removeAt(0)
                if (oldSpeaker != null)
                    activity.rosterHolder?.attendees?.add(0, oldSpeaker)
                if (newSpeaker != null) {
                    // set() replaces an entry and throws if [newPosition] is not below the grid
                    // size after the add above.
                    activity.rosterHolder?.attendees?.set(newPosition, newSpeaker)
                }
                changedFlag.element = true
            } else {
                if (oldSpeaker != null) {
                    // The old speaker overwrites whoever was at [newPosition], so [speaker] is
                    // expected to be the one taken from that slot.
                    activity.rosterHolder?.attendees?.set(newPosition, oldSpeaker)
                }
            }
            activity.rosterHolder?.activeSpeaker = speaker
        }
        activity.showSpeakerTile(true)
        // Slot 0 is redrawn only when the self branch above moved attendees there; [newPosition]
        // is always redrawn.
        if (changedFlag.element) {
            activity.updateTileIndex(0, true)
        }
        activity.updateTileIndex(newPosition, true)
    }
}
