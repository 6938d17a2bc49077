/*
 * Stands in for the Amazon Chime SDK's active-speaker and metrics types (not served by any
 * registry); see AudioVideo.kt.
 */
package com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo

interface ActiveSpeakerObserver {
    val scoreCallbackIntervalMs: Int?
    fun onActiveSpeakerDetected(attendeeInfo: Array<AttendeeInfo>)
    fun onActiveSpeakerScoreChanged(scores: Map<AttendeeInfo, Double>)
}
