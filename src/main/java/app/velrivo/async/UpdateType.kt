package app.velrivo.async

/** The kind of a queued update, as UpdatesManager sorts the polled messages. */
enum class UpdateType { Message, VideoConference, SurgeryEnded, Eject, Discharge, ORFacilityDischarge }
