/*
 * Stands in for the Amazon Chime SDK's meeting session types (not served by any registry): the
 * meeting and attendee join data the app builds from its call object, and the session whose
 * audioVideo facade (AudioVideo.kt) plays the meeting. DefaultMeetingSession.current is the
 * session built last.
 */
package com.amazonaws.services.chime.sdk.meetings.session

import android.content.Context
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger

data class MediaPlacement(val AudioFallbackUrl: String, val AudioHostUrl: String, val SignalingUrl: String, val TurnControlUrl: String)

data class Meeting(val ExternalMeetingId: String?, val MediaPlacement: MediaPlacement, val MediaRegion: String, val MeetingId: String)

data class Attendee(val AttendeeId: String, val ExternalUserId: String, val JoinToken: String)

data class CreateMeetingResponse(val Meeting: Meeting)

data class CreateAttendeeResponse(val Attendee: Attendee)

data class MeetingSessionCredentials(val attendeeId: String, val externalUserId: String, val joinToken: String)

class MeetingSessionConfiguration(createMeetingResponse: CreateMeetingResponse, createAttendeeResponse: CreateAttendeeResponse) {
    val meetingId: String = createMeetingResponse.Meeting.MeetingId
    val externalMeetingId: String? = createMeetingResponse.Meeting.ExternalMeetingId
    val credentials = createAttendeeResponse.Attendee.let { MeetingSessionCredentials(it.AttendeeId, it.ExternalUserId, it.JoinToken) }
    val urls: MediaPlacement = createMeetingResponse.Meeting.MediaPlacement
}

enum class MeetingSessionStatusCode { OK, AudioDisconnected, AudioCallEnded, VideoAtCapacityViewOnly }

data class MeetingSessionStatus(val statusCode: MeetingSessionStatusCode?)

class DefaultMeetingSession(val configuration: MeetingSessionConfiguration, val logger: Logger, val context: Context) {
    val audioVideo = AudioVideoFacade(configuration)

    init {
        // Every construction overwrites current, so it holds the session built last; the SDK class
        // has no such static.
        current = this
    }

    companion object {
        @JvmStatic
        var current: DefaultMeetingSession? = null
    }
}
