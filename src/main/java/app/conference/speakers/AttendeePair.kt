package app.conference.speakers

/**
 * Represents a pair of position and attendee.
 * The position is null for the active speaker.
 * */
data class AttendeePair(val position: Int?, val attendee: ChimeAttendee)
