package app.conference.speakers

import app.errorui.containsText
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo

/**
 * Represents all the attendees in a meeting and owns the logic
 * for promoting/dismissing them as active speakers.
 *
 * @param selfAttendee self attendee item
 */
class AttendeeRoster(val selfAttendee: ChimeAttendee) {
    var activeSpeaker: ChimeAttendee? = null
    val attendees = ArrayList<ChimeAttendee>()
    /**
     * The self attendee is added to the grid at slot 0 only when its info carries an id.
     */
    val selfInfo = selfAttendee.info?.also {
        if(it.attendeeId != null) attendees.add(0, selfAttendee)
    }

    /**
     * Removes the given attendees, except the self attendee, and determines the active speaker again.
     */
    fun remove(attendeesInfo: Array<AttendeeInfo>) {
        attendeesInfo.forEach { attendeeInfo ->
            if (!isSelfAttendee(attendeeInfo.attendeeId)) {
                val attendeeId = attendeeInfo.attendeeId
                val isActiveSpeaker = activeSpeaker?.info?.let { containsText(it, attendeeId) } == true
                if (isActiveSpeaker) {
                    // Active speaker has left
                    activeSpeaker = null
                    // Determine the new speaker
                    checkForActiveSpeaker()
                } else {
                    // Remove the attendee from the grid
                    val position = attendees.indexOfFirst {
                        it.info?.let { info -> containsText(info, attendeeId) } == true
                    }
                    // A missing id gives -1 and leaves the roster unchanged.
                    if (position >= 0 && position < attendees.size) {
                        attendees.removeAt(position)
                        checkForActiveSpeaker()
                    }
                }
            }
        }
    }

    /**
     * Adds the attendees that are not in the roster yet and refreshes the info of the known ones.
     *
     * @param attendeesInfo info of the attendees to add or update
     */
    fun update(attendeesInfo: Array<AttendeeInfo>) {
        attendeesInfo.forEach { attendeeToUpdate ->
            val attendeeId = attendeeToUpdate.attendeeId
            val isActiveSpeaker = activeSpeaker?.info?.let { containsText(it, attendeeId) } == true
            // Known attendees are matched by id as either the active speaker or a grid entry, and
            // only get their info replaced; their other state is kept.
            val isAttendeePresent = isActiveSpeaker || attendees.firstOrNull {
                it.info?.let { info -> containsText(info, attendeeId) } == true
            } != null && attendees.size > 0

            if (isAttendeePresent) {
                findAttendee(attendeeId)?.let { it.attendee.info = attendeeToUpdate }
            } else {
                val newAttendee = ChimeAttendee(attendeeToUpdate)
                // Unknown attendees fill the empty active speaker slot before the grid, except
                // self, which always goes to slot 0.
                if (isSelfAttendee(attendeeId)) {
                    // Self attendee goes to the top of the grid
                    attendees.add(0, newAttendee)
                } else if (activeSpeaker == null) {
                    // No active speaker, set this one as such
                    activeSpeaker = newAttendee
                } else {
                    attendees.add(newAttendee)
                }
            }
        }
    }
    fun isSelfAttendee(attendeeId: String?): Boolean {
        return selfInfo?.let {
            attendeeId != null && containsText(it, attendeeId)
        } ?: false
    }


    /**
     * If the self attendee is in the roster but not at the top of the grid, promotes the top attendee
     * to active speaker and puts the self attendee up the top; otherwise makes the top attendee
     * the active speaker when there is none.
     */
    fun setSelfAsActiveSpeaker() {
        val selfId = selfInfo?.attendeeId
        if (selfId != null) {
            val selfPair = findAttendee(selfId)
            if (selfPair != null && attendees.size > 0) {
                // With self not at slot 0, the top attendee becomes active speaker and self moves
                // to slot 0. Example: grid [A, B, S] with self S gives speaker A and grid [S, B].
                if (!isSelfAttendee(attendees.first().info?.attendeeId)) {
                    activeSpeaker = attendees.removeFirst()
                    if (attendees.size > 0) {
                        attendees.remove(selfPair.attendee)
                        attendees.add(0, selfPair.attendee)
                    } else {
                        attendees.add(selfPair.attendee)
                    }
                } else if (activeSpeaker == null) {
                    // Self is already at slot 0, so the active speaker is only filled when empty.
                    activeSpeaker = attendees.first()
                }
            }
        }
    }

    /**
     * Find the attendee by [attendeeId] inside the roster and return it paired with their position in the grid
     * */
    fun findAttendee(attendeeId: String): AttendeePair? {
        // Check for active speaker first
        val isActiveSpeaker = activeSpeaker?.info?.let { containsText(it, attendeeId) } == true
        var attendeePair: AttendeePair? = null
        if (isActiveSpeaker) {
            // Active speaker has no grid position
            attendeePair = activeSpeaker?.let { AttendeePair(null, it) }
        } else {
            // Attendee was not the active speaker, check the grid
            var position = 0
            // With duplicate ids the last match in the grid wins.
            attendees.forEach {
                if (it.info?.let { info -> containsText(info, attendeeId) } == true) {
                    attendeePair = AttendeePair(position, it)
                }
                position++
            }
        }
        return attendeePair
    }

    /**
     * Helper method to return self attendee's grid position
     * */
    fun getSelfPosition(): AttendeePair? {
        var position = 0;var returnPair: AttendeePair? = null;
        attendees.forEach {
            if(isSelfAttendee(it.info?.attendeeId)) {
                returnPair = AttendeePair(position, it)
            }
            position++
        }
        return returnPair
    }

    /**
     * Fills or re-checks the active speaker depending on the number of attendees in the grid.
     */
    fun checkForActiveSpeaker() {
        when {
            // With two or fewer grid entries self is kept at the top; with more, an existing
            // speaker stays as is.
            activeSpeaker != null && attendees.size <= 2 -> {
                setSelfAsActiveSpeaker()
            }
            activeSpeaker == null -> {
                if (attendees.size > 2) {
                    // Promote the first attendee to active speaker
                    activeSpeaker = attendees.first()
                } else if (attendees.size == 2) {
                    setSelfAsActiveSpeaker()
                }
            }
        }
    }
}
