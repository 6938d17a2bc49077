package applications.ease.com.easereceiverapp.videoConference.videoCallsV2

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import app.conference.speakers.ChimeAttendee
import app.conference.speakers.SwitchSpeakerPositionsJob

/**
 * Reads the active speaker under rosterMutex, then launches the switch on scope outside the
 * lock. The caller's Ref holders receive the chosen attendee and position.
 */
internal suspend fun VideoCallsActivity.arrangeTilesBasedOnSpeakerScore(
    speakerAttendee: Ref.ObjectRef<ChimeAttendee>,
    speakerPosition: Ref.IntRef) {

    rosterMutex.withLock {
        // With no active speaker, or no match in the roster, the refs keep whatever values they
        // held on entry.
        val audioActiveSpeakerId = activeSpeakerId ?: return@withLock
        val attendeePair =
            rosterHolder?.findAttendee(audioActiveSpeakerId)
                ?: return@withLock

        // A null position becomes -1, and the check below then skips the switch.
        speakerPosition.element = attendeePair.position ?: -1
        speakerAttendee.element = attendeePair.attendee
    }

    val selectedAttendee = speakerAttendee.element
    val selectedAttendeePosition = speakerPosition.element
    selectedAttendee?.let { selectedAttendee ->
        if (selectedAttendeePosition >= 0) {
            scope.launch {
                SwitchSpeakerPositionsJob(this@arrangeTilesBasedOnSpeakerScore,
                    Ref.BooleanRef(), selectedAttendeePosition, selectedAttendee).run()
            }
        }
    }
}
