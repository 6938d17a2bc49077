package app.conference.speakers

import b3.r_2

/**
 * A new attendee starts with the camera counted as disabled and no video tile until one is bound.
 */
data class ChimeAttendee(
    var info: w2.a_2?,
    var tile: r_2? = null,
    var displayName: String = "",
    var isMuted: Boolean = false,
    var hasPoorConnection: Boolean = false,
    var isReconnecting: Boolean = false,
    var hasDisabledCamera: Boolean = true,
    var isPinned: Boolean = false,
    var hasOptionsMenuDisplayed: Boolean = false
)
