/*
 * Stands in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings),
 * which no registry serves: the audio/video facade and its observer interfaces, with only the
 * members the app calls. There is no media engine: the facade keeps the meeting's state (who is
 * in it, who is muted, which tiles exist, the camera), records every call the app makes in
 * `calls`, and tells the app's observers on the main thread what the real SDK would report.
 * The remote side is the meeting's host: it joins when the session starts, its video tile appears
 * with startRemoteVideo, and it sends its attendee id as a data message (the app shows the
 * caller's phone for it).
 */
package com.amazonaws.services.chime.sdk.meetings.audiovideo

import android.os.Handler
import android.os.Looper
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector.ActiveSpeakerObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy.ActiveSpeakerPolicy
import com.amazonaws.services.chime.sdk.meetings.audiovideo.metric.MetricsObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode

data class AttendeeInfo(val attendeeId: String, val externalUserId: String)

enum class SignalStrength { None, Low, High }

data class SignalUpdate(val attendeeInfo: AttendeeInfo, val signalStrength: SignalStrength)

data class VolumeUpdate(val attendeeInfo: AttendeeInfo, val volumeLevel: Int)

interface AudioVideoObserver {
    fun onAudioSessionStartedConnecting(reconnecting: Boolean) {}
    fun onAudioSessionStarted(reconnecting: Boolean)
    fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus)
    fun onAudioSessionDropped()
    fun onAudioSessionCancelledReconnect()
    fun onConnectionRecovered()
    fun onConnectionBecamePoor()
    fun onVideoSessionStartedConnecting()
    fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus)
    fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus)
}

/** The meeting seen from this device; DefaultMeetingSession.audioVideo. */
class AudioVideoFacade internal constructor(private val configuration: MeetingSessionConfiguration) {
    /** Every call the app made, in order, e.g. "start", "realtimeLocalMute", "switchCamera". */
    val calls = mutableListOf<String>()
    val self = AttendeeInfo(configuration.credentials.attendeeId, configuration.credentials.externalUserId)
    /** The meeting's host, the other side of the call. */
    val host = AttendeeInfo("host-" + configuration.meetingId, configuration.externalMeetingId ?: "host")
    val attendees = linkedSetOf<AttendeeInfo>()
    val muted = mutableSetOf<AttendeeInfo>()
    val tiles = linkedMapOf<Int, VideoTileState>()
    val boundViews = mutableMapOf<Int, VideoRenderView>()
    var isStarted = false
        private set
    var isLocalVideoOn = false
        private set

    private val audioVideoObservers = linkedSetOf<AudioVideoObserver>()
    private val realtimeObservers = linkedSetOf<RealtimeObserver>()
    private val tileObservers = linkedSetOf<VideoTileObserver>()
    private val metricsObservers = linkedSetOf<MetricsObserver>()
    private val speakerObservers = linkedSetOf<ActiveSpeakerObserver>()
    private val dataObservers = mutableMapOf<String, MutableSet<DataMessageObserver>>()
    /**
     * A fixed pair, unlike the real SDK, which lists the devices actually present.
     */
    private val devices = listOf(
        MediaDevice("Speaker", MediaDeviceType.AUDIO_BUILTIN_SPEAKER),
        MediaDevice("Handset", MediaDeviceType.AUDIO_HANDSET)
    )
    private var activeAudioDevice: MediaDevice? = devices[1]
    private var camera = MediaDevice("Front camera", MediaDeviceType.VIDEO_FRONT_CAMERA)

    private fun <T> notify(observers: Collection<T>, event: (T) -> Unit) {
        val targets = observers.toList()
        Handler(Looper.getMainLooper()).post { targets.forEach(event) }
    }

    fun addAudioVideoObserver(observer: AudioVideoObserver) { audioVideoObservers.add(observer) }
    fun removeAudioVideoObserver(observer: AudioVideoObserver) { audioVideoObservers.remove(observer) }
    fun addRealtimeObserver(observer: RealtimeObserver) { realtimeObservers.add(observer) }
    fun removeRealtimeObserver(observer: RealtimeObserver) { realtimeObservers.remove(observer) }
    fun addVideoTileObserver(observer: VideoTileObserver) { tileObservers.add(observer) }
    fun removeVideoTileObserver(observer: VideoTileObserver) { tileObservers.remove(observer) }
    /**
     * Metrics observers are kept but never called, unlike the real SDK, which reports metrics
     * during the session.
     */
    fun addMetricsObserver(observer: MetricsObserver) { metricsObservers.add(observer) }
    fun removeMetricsObserver(observer: MetricsObserver) { metricsObservers.remove(observer) }
    /**
     * The policy is ignored and these observers are never called; the real SDK scores speakers
     * with the policy and reports active speakers.
     */
    fun addActiveSpeakerObserver(policy: ActiveSpeakerPolicy, observer: ActiveSpeakerObserver) { speakerObservers.add(observer) }
    fun removeActiveSpeakerObserver(observer: ActiveSpeakerObserver) { speakerObservers.remove(observer) }
    fun addRealtimeDataMessageObserver(topic: String, observer: DataMessageObserver) {
        dataObservers.getOrPut(topic) { linkedSetOf() }.add(observer)
    }
    fun removeRealtimeDataMessageObserverFromTopic(topic: String) { dataObservers.remove(topic) }

    /** Joins the meeting: audio starts, this attendee and the host join, the host names itself. */
    fun start() {
        calls.add("start")
        isStarted = true
        notify(audioVideoObservers) { it.onAudioSessionStarted(false) }
        join(self)
        join(host)
        dataObservers.forEach { (topic, observers) ->
            val message = DataMessage(System.currentTimeMillis(), topic, host.attendeeId.toByteArray(), host.attendeeId, host.externalUserId, false)
            notify(observers) { it.onDataMessageReceived(message) }
        }
    }

    fun stop() {
        calls.add("stop")
        if (!isStarted) return
        isStarted = false
        tiles.values.toList().forEach { removeTile(it.tileId) }
        val status = MeetingSessionStatus(MeetingSessionStatusCode.OK)
        notify(audioVideoObservers) { it.onAudioSessionStopped(status) }
        notify(audioVideoObservers) { it.onVideoSessionStopped(status) }
        attendees.clear()
    }

    fun startRemoteVideo() {
        calls.add("startRemoteVideo")
        if (host in attendees) addTile(VideoTileState(2, host.attendeeId, 640, 480, VideoPauseState.Unpaused, false))
    }

    fun startLocalVideo() {
        calls.add("startLocalVideo")
        isLocalVideoOn = true
        addTile(VideoTileState(1, self.attendeeId, 640, 480, VideoPauseState.Unpaused, true))
    }

    fun stopLocalVideo() {
        calls.add("stopLocalVideo")
        isLocalVideoOn = false
        removeTile(1)
    }

    fun switchCamera() {
        // Only the stored device flips; the real SDK moves capture to the other camera.
        calls.add("switchCamera")
        camera = if (camera.type == MediaDeviceType.VIDEO_FRONT_CAMERA) MediaDevice("Back camera", MediaDeviceType.VIDEO_BACK_CAMERA)
        else MediaDevice("Front camera", MediaDeviceType.VIDEO_FRONT_CAMERA)
    }

    fun getActiveCamera(): MediaDevice? = camera

    fun realtimeLocalMute(): Boolean = setMuted(true)

    fun realtimeLocalUnmute(): Boolean = setMuted(false)

    private fun setMuted(mute: Boolean): Boolean {
        calls.add(if (mute) "realtimeLocalMute" else "realtimeLocalUnmute")
        if (!isStarted) return false
        if (mute) muted.add(self) else muted.remove(self)
        val who = arrayOf(self)
        notify(realtimeObservers) { if (mute) it.onAttendeesMuted(who) else it.onAttendeesUnmuted(who) }
        return true
    }

    fun listAudioDevices(): List<MediaDevice> = devices

    fun getActiveAudioDevice(): MediaDevice? = activeAudioDevice

    /**
     * The device is only remembered; the real SDK routes meeting audio to it.
     */
    fun chooseAudioDevice(mediaDevice: MediaDevice) {
        calls.add("chooseAudioDevice:" + mediaDevice.label)
        activeAudioDevice = mediaDevice
    }

    /**
     * The view is only recorded and no frames reach it, while the real SDK renders the tile's
     * video there.
     */
    fun bindVideoView(videoView: VideoRenderView, tileId: Int) { boundViews[tileId] = videoView }

    fun unbindVideoView(tileId: Int) { boundViews.remove(tileId) }

    /** The remote side: another attendee joins the meeting. */
    fun join(attendee: AttendeeInfo) {
        if (!attendees.add(attendee)) return
        val who = arrayOf(attendee)
        notify(realtimeObservers) { it.onAttendeesJoined(who) }
    }

    /** The remote side: an attendee leaves the meeting. */
    fun leave(attendee: AttendeeInfo) {
        if (!attendees.remove(attendee)) return
        tiles.values.filter { it.attendeeId == attendee.attendeeId }.forEach { removeTile(it.tileId) }
        val who = arrayOf(attendee)
        notify(realtimeObservers) { it.onAttendeesLeft(who) }
    }

    /** The remote side: the network reports this signal strength for an attendee. */
    fun signal(attendee: AttendeeInfo, strength: SignalStrength) {
        val updates = arrayOf(SignalUpdate(attendee, strength))
        notify(realtimeObservers) { it.onSignalStrengthChanged(updates) }
        if (attendee == self && strength != SignalStrength.High) notify(audioVideoObservers) { it.onConnectionBecamePoor() }
        if (attendee == self && strength == SignalStrength.High) notify(audioVideoObservers) { it.onConnectionRecovered() }
    }

    /** The remote side: an attendee sends a data message on a topic. */
    fun sendDataMessage(topic: String, text: String, from: AttendeeInfo = host) {
        val message = DataMessage(System.currentTimeMillis(), topic, text.toByteArray(), from.attendeeId, from.externalUserId, false)
        notify(dataObservers[topic] ?: emptySet()) { it.onDataMessageReceived(message) }
    }

    private fun addTile(state: VideoTileState) {
        if (tiles.containsKey(state.tileId)) return
        tiles[state.tileId] = state
        notify(tileObservers) { it.onVideoTileAdded(state) }
    }

    private fun removeTile(tileId: Int) {
        val state = tiles.remove(tileId) ?: return
        notify(tileObservers) { it.onVideoTileRemoved(state) }
    }
}
