/*
 * Holds the changeable state of one meeting attendee, which the roster moves between the
 * active-speaker slot and grid positions.
 */
package app.conference.speakers

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState

/**
 * A new attendee starts unmuted with the camera marked off; as a data class, removing it from a
 * list by equality compares every field, not only the attendee id.
 */
data class ChimeAttendee(
    var info: AttendeeInfo?,
    var tile: VideoTileState? = null,
    var displayName: String = "",
    var isMuted: Boolean = false,
    var hasPoorConnection: Boolean = false,
    var isReconnecting: Boolean = false,
    var hasDisabledCamera: Boolean = true,
    var isPinned: Boolean = false,
    var hasOptionsMenuDisplayed: Boolean = false
)
