package app.videocall.ui

/** Partial redraws of a speaker tile row: its video only, or its attendee state. */
enum class SpeakerTilePayload { ReplaceVideo, UpdateAttendee }
