package videocall

import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.Meeting

/** The meeting and this device's attendee, built from a call's meeting data. */
data class MeetingCredentials(val meeting: Meeting, val attendee: Attendee)
