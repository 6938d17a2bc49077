/*
 * Runs a video call screen on top of a Chime SDK meeting session and receives the session's
 * callbacks for attendee joins and leaves, video tiles, mute, signal strength, speaker scores and
 * data messages. Call details are read from the intent extra in onStart and replaced by the bound
 * CallService's arguments once onServiceConnected fires, which also accepts the call;
 * setupMeetingSession needs those details before startMeeting can do anything. Most callbacks move
 * onto the main-thread scope, edit the shared AttendeeRoster under rosterMutex and then redraw
 * through updateTiles and updateLayout. Those two switch between a one-on-one layout (remote
 * speaker tile plus floating local tile) and a group layout (pinned speaker tile plus a horizontal
 * attendee list). Pinning opens a full-screen dialog recorded in pendingTileId, and while it is
 * set that attendee's updates go to the dialog instead of the normal tile.
 */
package applications.ease.com.easereceiverapp.videoConference.videoCallsV2

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.camera2.CameraAccessException
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import network.ApiClient
import applications.ease.com.easereceiverapp.notifications.CallService
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeUpdate
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector.ActiveSpeakerObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy.DefaultActiveSpeakerPolicy
import com.amazonaws.services.chime.sdk.meetings.audiovideo.metric.MetricsObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.metric.ObservableMetric
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessageObserver
import com.amazonaws.services.chime.sdk.meetings.session.Attendee
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement
import com.amazonaws.services.chime.sdk.meetings.session.Meeting
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import common.ActivityRunnable
import app.conference.speakers.acceptCall
import app.conference.speakers.updateActiveSpeakerScore
import app.conference.speakers.ActivityFinishAction
import app.conference.speakers.AttendeePair
import app.conference.speakers.AttendeeRoster
import app.conference.speakers.ChimeAttendee
import app.conference.speakers.DeviceSelectionListener
import app.errorui.DismissDialogListener
import app.conference.speakers.endCall
import app.conference.speakers.FullScreenVideoDialogFragment
import app.conference.speakers.SelectedDeviceListener
import app.conference.speakers.SpeakerTileAdapter
import app.conference.speakers.SpeakerTileController
import conference.StartScreenUpdatesCoroutine
import conference.SwitchCameraCoroutine
import app.conference.speakers.updateMuteIconsForSpeakers
import app.conference.speakers.updatePoorConnectionForLocal
import app.conference.speakers.updatePoorConnectionIconsForSpeakers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.velrivo.async.NewUpdate
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.updates.UpdatesManager
import app.errorui.containsText
import videocall.MeetingCredentials
import app.videocall.ui.SpeakerTilePayload
import app.videocall.ui.VideoCallObject
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

class VideoCallsActivity : AppCompatActivity(), RealtimeObserver, AudioVideoObserver, VideoTileObserver,
    MetricsObserver, ActiveSpeakerObserver, DataMessageObserver, SpeakerTileController, View.OnClickListener {
    /**
     * The remote attendee's tile in the one-on-one layout; tapping it, through its id in onClick,
     * shows or hides the one-on-one buttons.
     */
    var speakerTileView: SpeakerTileView? = null
    var oneOnOneContainer: RelativeLayout? = null
    var speakerRowView: ConstraintLayout? = null
    var oneOneOneButtons: LinearLayout? = null
    var groupButtons: LinearLayout? = null
    var toggleVideoButtonTop: ImageButton? = null
    var toggleVideoButtonGroup: ImageButton? = null
    /**
     * Shows the conference-ended or first-attendee text; only updateStatusText sets it.
     */
    var statusTextView: TextView? = null
    var attendeesRecyclerView: RecyclerView? = null
    var updateData: String? = null
    var tileObject: Long? = null
    /**
     * Null until setupMeetingSession succeeds, so until then most tile methods return early; it
     * starts out holding only the local attendee. Its attendees list is the same list handed to
     * SpeakerTileAdapter, so edits here appear after a notify call.
     */
    var rosterHolder: AttendeeRoster? = null
    /**
     * Attendee whose options menu is open; at most one at a time, because canShowOptions clears
     * the previous one first.
     */
    var highlightedAttendeeId: String? = null
    /**
     * Attendee id shown in the full-screen dialog. While it is set, canPin refuses every index,
     * and updateTileState and refreshAttendeeTile send that attendee's changes to the dialog;
     * unpinTile clears it.
     */
    var pendingTileId: String? = null
    /**
     * Flipped both by the mute button and by onAudioSessionStarted, and picks the mute button
     * icon.
     */
    var isMicMuted = false
    var isStartingMeeting = false
    /**
     * Set to true by onBackPressed, onDestroy and handleCallEnded.
     */
    var isLeaving = false
    var hud: KProgressHUD? = null
    var meetingSession: AudioVideoFacade? = null
    var callService: CallService? = null
    /**
     * Guards stopBoundService, which onStop, onDestroy and onBackPressed all call, so
     * unbindService runs once per bind; unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    var isBound = false
    var videoObject: VideoCallObject? = null
    /**
     * Together with shouldResumeVideo, records that onPause itself turned the camera off, so
     * onResume only restarts video that the pause stopped.
     */
    var isVideoStoppedOnPause = false
    var shouldResumeVideo = false
    var dialogFragment: FullScreenVideoDialogFragment? = null
    var localTileView: SpeakerTileView? = null
    var pinnedTileView: SpeakerTileView? = null
    /**
     * Logging is switched off for the meeting session built in setupMeetingSession.
     */
    val logger = ConsoleLogger(LogLevel.OFF)
    /**
     * Serializes roster edits from the join, leave, drop and display-name coroutines; the tile
     * redraw after each edit runs once the lock is released.
     */
    val rosterMutex = Mutex()
    val serviceConnectionHandler = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as CallService.ServiceBinder
            val boundService = binder.service
            callService = boundService
            isBound = true
            // Arguments held by the service win; if it has none, the value read from the intent in
            // onStart is kept.
            videoObject = boundService?.callArgs ?: videoObject
            val apiService = ApiClient.procedureApi()
            // A missing meeting id is sent as an empty string rather than skipping the call.
            val meetingId = videoObject?.meetingId ?: ""
            val acceptCallCoroutine = try {
                suspend { acceptCall(apiService, meetingId, this@VideoCallsActivity) }
            } catch (e: Exception) {
                return
            }
            try {
                // acceptCall runs in GlobalScope, so it is not tied to this activity's main scope
                // and keeps running if the screen goes away.
                GlobalScope.launch { acceptCallCoroutine() }
            } catch (e: Exception) {
            }
        }

        // Android calls this when the connection to the service is lost, such as when its process
        // dies; clearing isBound makes stopBoundService skip the unbind.
        override fun onServiceDisconnected(className: ComponentName) {
            callService = null
            isBound = false
        }
    }
    /**
     * Main-dispatcher scope; most SDK callbacks launch their work here, so views are touched on
     * the UI thread even when the callback arrives on another thread.
     */
    val scope = CoroutineScope(Dispatchers.Main)
    /**
     * The loudest attendee and when the switch to it was first seen; updateActiveSpeakerScore
     * applies the switch once it has lasted a second, and the timeout then rearranges the tiles.
     */
    var activeSpeakerId: String? = null
    var activeSpeakerSwitchTime: Long? = null
    /**
     * Set by startTimeout and cleared by its task when it fires, so a non-null value means a
     * rearrangement is still pending.
     */
    var timeoutTimer: Timer? = null
    var timeoutTask: TimerTask? = null
    /**
     * 1 while no tile is pinned and 2 after onTileClick pins one; unpinning sets it back to 1.
     */
    var viewMode = 1
    /**
     * Returned through scoreCallbackIntervalMs, which the SDK reads to pace
     * onActiveSpeakerScoreChanged, here every 500 ms.
     */
    val scoreCallbackInterval = 500
    /**
     * Starts true because startMeeting only starts remote video; the local camera runs only after
     * toggleVideo flips this to false.
     */
    var isVideoStopped = true
    var areControlsVisible = true
    /**
     * X position in pixels the local tile is animated to when the meeting starts.
     */
    val localTileOffsetX = 10.0f
    /**
     * Delay before onAttendeesJoined refreshes the status text a second time.
     */
    val tileDelayMs = 500L
    /**
     * Fractions used by setupLayout: with a container 1000 px tall, list items come out 200 px
     * tall and 160 px wide.
     */
    val tileHeightRatio = 0.2
    val tileWidthRatio = 0.8
    val requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
    )

    // Leaves the call screen: opens the pending screen update if one was passed in.
    fun handleCallEnded() {
        isLeaving = true
        val update = intent.getParcelableExtra<NewUpdate>("update")
        // Without an "update" extra the screen is left through ActivityRunnable; with one, the
        // update is queued in UpdatesManager.pendingUpdates before StartScreenUpdatesCoroutine
        // starts with an intent for VelriVoActivity.
        if (update == null) {
            runOnUiThread(ActivityRunnable(this, 1))
        } else {
            UpdatesManager.pendingUpdates.add(update)
            val velriVoIntent = Intent(applicationContext, VelriVoActivity::class.java)
            scope.launch { StartScreenUpdatesCoroutine(this@VideoCallsActivity, velriVoIntent).run() }
        }
    }

    /**
     * Redraws after a roster change. updateLayout runs last and overrides the visibility set here:
     * with one listed attendee and an active speaker, the pinned tile is made visible first, but
     * updateLayout's showSpeakerTile hides it again and shows the one-on-one tile instead.
     */
    fun updateTiles() {
        if (rosterHolder?.activeSpeaker != null) {
            showSpeakerTile(true)
        }
        speakerTileView?.visibility =
            if (rosterHolder?.activeSpeaker != null && !hasMultipleAttendees()) View.VISIBLE else View.GONE
        pinnedTileView?.visibility = if (rosterHolder?.activeSpeaker == null) View.GONE else View.VISIBLE
        updateControlsVisibility(true)
        attendeesRecyclerView?.adapter?.notifyDataSetChanged()
        updateLayout()
    }

    /**
     * Shared by the tile added, resumed, paused and removed callbacks; isRemoved is true for pause
     * and removal, so a paused tile is unbound and shown as camera-off just like a removed one.
     * The new state is drawn in one place: the dialog if it holds this attendee, else the speaker
     * tile for the active speaker, else the attendee's list position.
     */
    fun updateTileState(tileState: VideoTileState, isRemoved: Boolean) {
        if (isRemoved) {
            // Unbinding happens before the roster lookup, so a tile whose attendee is not in the
            // roster is still released.
            meetingSession?.unbindVideoView(tileState.tileId)
        }
        val pair = rosterHolder?.findAttendee(tileState.attendeeId) ?: return
        val attendee = pair.attendee
        attendee.hasDisabledCamera = isRemoved
        attendee.isReconnecting = false
        attendee.tile = tileState
        if (pendingTileId == tileState.attendeeId) {
            dialogFragment?.updateSpeakerTile(true)
        } else if (rosterHolder?.activeSpeaker?.info?.attendeeId == tileState.attendeeId) {
            showSpeakerTile(true)
        } else {
            updateTileIndex(pair.position, true)
            // In the one-on-one layout the local tile is raised again after another tile gets
            // video, keeping it on top.
            if (!hasMultipleAttendees() && !isRemoved) {
                localTileView?.bringToFront()
            }
        }
    }

    /**
     * Hands updateMuteIconsForSpeakers a new empty list along with the attendee infos and the mute
     * flag, on the main scope.
     */
    fun updateAttendeesForMute(attendees: Array<AttendeeInfo>, isMuted: Boolean) {
        val updated = ArrayList<AttendeePair>()
        scope.launch { updateMuteIconsForSpeakers(updated, attendees, isMuted) }
    }

    // A null or negative index stands for the speaker tile.
    fun updateTileIndex(index: Int?, bindVideo: Boolean) {
        if (index == null || index < 0) {
            showSpeakerTile(bindVideo)
            return
        }
        // With only one attendee in the list, position 0 is drawn by the floating local tile, not
        // the recycler list. Out-of-range positions are ignored: with three attendees, index 3
        // changes nothing. ReplaceVideo is passed to the adapter as a partial-change payload for
        // that position.
        if (rosterHolder?.attendees?.size == 1 && index == 0) {
            updateLocalTile(bindVideo)
            return
        }
        if (index < (rosterHolder?.attendees?.size ?: 0)) {
            attendeesRecyclerView?.adapter?.notifyItemChanged(index, SpeakerTilePayload.ReplaceVideo)
        }
    }

    override fun onVolumeChanged(volumeUpdates: Array<VolumeUpdate>) {}

    override fun onConnectionRecovered() {
        scope.launch { updatePoorConnectionForLocal(false) }
    }

    override fun onAudioSessionStopped(sessionStatus: MeetingSessionStatus) {}

    /**
     * isUnpinned false pins the tile at index and true undoes pinning. Pinning a list tile swaps
     * it with the current speaker: the list tile becomes activeSpeaker and the previous speaker
     * takes its place in the list. With no previous speaker nothing moves; the tile is only
     * flagged as pinned.
     */
    override fun onTileClick(index: Int, isUnpinned: Boolean) {
        if (!isUnpinned) {
            viewMode = 2
            val previousSpeaker = rosterHolder?.activeSpeaker
            // Any open options menu is closed and its tile redrawn before tiles move.
            clearHighlight(true)
            if (index < 0) {
                rosterHolder?.activeSpeaker?.isPinned = true
                showSpeakerTile(false)
            } else {
                val pinnedTile = getTileAt(index)
                if (pinnedTile != null) {
                    pinnedTile.isPinned = true
                    // Taken before the list is edited, because position 0 is overwritten in the
                    // local-attendee case.
                    val firstCopy = rosterHolder?.attendees?.firstOrNull()?.copy()
                    if (previousSpeaker != null) {
                        val attendees = rosterHolder?.attendees
                        if (attendees != null && attendees.size > index) {
                            val isSelf = rosterHolder?.isSelfAttendee(previousSpeaker.info?.attendeeId) ?: false
                            // The local attendee always stays at the front of the list
                            if (isSelf && index != 0 && firstCopy != null) {
                                // Example: the local attendee S is the speaker, the list is [A, B,
                                // C] and index 2 is clicked; C becomes speaker, the list becomes
                                // [S, B, copy of A] and positions 0 and 2 are redrawn. If the
                                // previous speaker D is someone else, the list becomes [A, B, D].
                                attendees[index] = firstCopy
                                attendees[0] = previousSpeaker
                                refreshAttendeeTile(0, previousSpeaker.info?.attendeeId ?: "", true)
                            } else {
                                attendees[index] = previousSpeaker
                            }
                            rosterHolder?.activeSpeaker = pinnedTile
                            refreshAttendeeTile(index, previousSpeaker.info?.attendeeId ?: "", true)
                            showSpeakerTile(true)
                        }
                    }
                }
            }
        } else {
            // Unpinning clears every pinned flag, hides the unpin button and lets arrangeTiles
            // reorder the tiles by speaker score again.
            viewMode = 1
            val roster = rosterHolder
            roster?.activeSpeaker?.isPinned = false
            roster?.attendees?.forEach { it.isPinned = false }
            pinnedTileView?.pinnedTile = false
            pinnedTileView?.let {
                it.pinnedTile = false
                it.unpinTileButton?.visibility = View.INVISIBLE
            }
            arrangeTiles()
        }
    }

    override fun onAudioSessionCancelledReconnect() {}

    override val scoreCallbackIntervalMs: Int?
        get() = scoreCallbackInterval

    /**
     * Same path as onAttendeesLeft: the roster edit happens under the lock, and the redraw runs
     * after the lock is released.
     */
    override fun onAttendeesDropped(attendeeInfo: Array<AttendeeInfo>) {
        scope.launch {
            rosterMutex.withLock {
                rosterHolder?.remove(attendeeInfo)
            }
            updateTiles()
        }
    }

    override fun onAttendeesUnmuted(attendeeInfo: Array<AttendeeInfo>) {
        scope.launch { updateAttendeesForMute(attendeeInfo, false) }
    }

    override fun onVideoSessionStarted(sessionStatus: MeetingSessionStatus) {}

    override fun onActiveSpeakerScoreChanged(scores: Map<AttendeeInfo, Double>) {
        scope.launch { updateActiveSpeakerScore(this@VideoCallsActivity, scores) }
    }

    fun arrangeTiles() {
        // Starts at -1 (the speaker slot) and is passed to arrangeTilesBasedOnSpeakerScore, which sets it
        // along with tile.
        val index = Ref.IntRef()
        index.element = -1
        val tile = Ref.ObjectRef<ChimeAttendee>()
        // The refs are created fresh on each call, so nothing carries over from one arrangement to
        // the next.
        scope.launch { arrangeTilesBasedOnSpeakerScore(tile, index) }
    }

    /**
     * Used by the video button and by onPause and onResume. The flag is copied into the local
     * attendee's hasDisabledCamera so its tile shows the camera-off state, both button rows get
     * the same icon, and the local tile is rebound afterward.
     */
    fun toggleVideo() {
        isVideoStopped = !isVideoStopped
        rosterHolder?.getSelfPosition()?.let { it.attendee.hasDisabledCamera = isVideoStopped }
        val newIcon = if (isVideoStopped) R.drawable.camera_off_v2 else R.drawable.camera_on_v2
        toggleVideoButtonTop?.setImageResource(newIcon);
        toggleVideoButtonGroup?.setImageResource(newIcon);
        if (isVideoStopped) {
            meetingSession?.stopLocalVideo()
        } else {
            meetingSession?.startLocalVideo()
        }
        updateLocalTile(true)
    }

    // Stops the meeting session in the background and unregisters all observers.
    fun stopMeeting(onStopped: () -> Unit) {
        // The progress HUD is dismissed on the calling thread before the stop work moves to a
        // background thread with doAsync; onStopped then runs back on the UI thread through
        // uiThread.
        hud?.dismiss()
        doAsync {
            val activity = this@VideoCallsActivity
            activity.meetingSession?.stop()
            activity.meetingSession?.removeAudioVideoObserver(activity)
            activity.meetingSession?.removeRealtimeObserver(activity)
            activity.meetingSession?.removeMetricsObserver(activity)
            activity.meetingSession?.removeVideoTileObserver(activity)
            activity.meetingSession?.removeActiveSpeakerObserver(activity)
            activity.meetingSession?.removeRealtimeDataMessageObserverFromTopic(DATA_MESSAGE_TOPIC)
            uiThread { onStopped() }
        }
    }

    /**
     * Creates the full-screen dialog only when a session exists; with a null session,
     * dialogFragment becomes null and nothing is shown. A null index is stored as -1, the speaker
     * slot, and a null attendee leaves the dialog without speaker, position or session.
     */
    fun enlargeTileForSpeaker(attendee: ChimeAttendee?, index: Int?) {
        val tx = supportFragmentManager.beginTransaction()
        val session = meetingSession
        dialogFragment = if (session == null) null else FullScreenVideoDialogFragment().apply {
            if (attendee != null) {
                tilePosition = index ?: -1
                enlargedSpeaker = attendee
                audioVideo = session
            }
            // Back presses and outside taps cannot close it; unpinTile dismisses it and clears
            // dialogFragment.
            isCancelable = false
        }
        // The transaction was begun before the launch and is handed to show, which commits it on
        // the main thread.
        scope.launch { dialogFragment?.show(tx, "VideoCallFullscreenFragment") }
    }

    /**
     * A paused tile is handled like a removed one; only a pause of the local attendee's own stream
     * gets a toast.
     */
    override fun onVideoTilePaused(tileState: VideoTileState) {
        scope.launch {
            updateTileState(tileState, true)
            if (rosterHolder?.isSelfAttendee(tileState.attendeeId) == true) {
                notify(getString(R.string.video_streaming_paused_locally))
            }
        }
    }

    // Shows the speaker in the one-on-one tile or, in a group call, in the pinned tile.
    fun showSpeakerTile(bindVideo: Boolean) {
        val speaker = rosterHolder?.activeSpeaker ?: return
        // One-on-one draws the speaker in speakerTileView and empties the pinned tile, and a group
        // call does the reverse. In both, bindVideo false only refreshes the name, camera,
        // connection, mute and menu state without rebinding video, and the view is mirrored only
        // for the local attendee's tile on the front camera.
        if (!hasMultipleAttendees()) {
            pinnedTileView?.refreshVideoView(false)
            pinnedTileView?.visibility = View.GONE
            if (speakerTileView?.visibility != View.VISIBLE) {
                speakerTileView?.visibility = View.VISIBLE
            }
            speakerTileView?.let { tileView ->
                val videoView = tileView.speakerVideoView
                if (bindVideo && speaker.tile?.tileId != null && videoView != null) {
                    tileView.refreshVideoView(true)
                    meetingSession?.bindVideoView(videoView, speaker.tile?.tileId ?: 0)
                    tileView.setMirrored(isFrontCamera() && (speaker.tile?.isLocalTile ?: false))
                }
                tileView.setMoreOptionsVisible(speaker.hasOptionsMenuDisplayed)
                tileView.updateTileState(speaker.displayName, speaker.hasDisabledCamera, speaker.isReconnecting)
                tileView.activeSpeakerTile = true
                tileView.setPoorConnectionVisible(speaker.hasPoorConnection)
                tileView.setMutedIconVisible(speaker.isMuted)
            }
        } else {
            speakerTileView?.refreshVideoView(false)
            speakerTileView?.visibility = View.GONE
            if (pinnedTileView?.visibility != View.VISIBLE) {
                pinnedTileView?.visibility = View.VISIBLE
            }
            pinnedTileView?.let { tileView ->
                val videoView = tileView.speakerVideoView
                if (bindVideo && speaker.tile?.tileId != null && videoView != null) {
                    tileView.refreshVideoView(true)
                    meetingSession?.bindVideoView(videoView, speaker.tile?.tileId ?: 0)
                    tileView.setMirrored(isFrontCamera() && (speaker.tile?.isLocalTile ?: false))
                }
                tileView.pinnedTile = true
                // The unpin button shows only for a speaker flagged as pinned by onTileClick;
                // INVISIBLE keeps its space in the layout.
                tileView.unpinTileButton?.visibility = if (speaker.isPinned) View.VISIBLE else View.INVISIBLE
                tileView.setMoreOptionsVisible(speaker.hasOptionsMenuDisplayed)
                tileView.updateTileState(speaker.displayName, speaker.hasDisabledCamera, speaker.isReconnecting)
                tileView.setPoorConnectionVisible(speaker.hasPoorConnection)
                tileView.setMutedIconVisible(speaker.isMuted)
            }
        }
    }

    override fun onVideoTileRemoved(tileState: VideoTileState) {
        scope.launch { updateTileState(tileState, true) }
    }

    /**
     * Redraws the attendee at position 0, as the local tile when the list has one attendee or as
     * the first list item otherwise, and hides the local tile in group calls.
     */
    fun updateControlsVisibility(bindVideo: Boolean) {
        if (rosterHolder?.attendees?.size == 1) { updateLocalTile(bindVideo) }
        else { updateTileIndex(0, bindVideo) }
        localTileView?.visibility = if (hasMultipleAttendees()) View.GONE else View.VISIBLE
    }

    override fun onVideoTileSizeChanged(tileState: VideoTileState) {}

    /**
     * False when there is no session or no active camera.
     */
    fun isFrontCamera() = meetingSession?.getActiveCamera()?.type == MediaDeviceType.VIDEO_FRONT_CAMERA

    override fun onActiveSpeakerDetected(attendeeInfo: Array<AttendeeInfo>) {}

    /**
     * Returns null for an index outside the list, such as the speaker tile's negative index.
     */
    fun getTileAt(pos: Int): ChimeAttendee? {
        val attendees = rosterHolder?.attendees ?: return null
        return if (pos >= 0 && pos < attendees.size) attendees[pos] else null
    }

    override fun onMetricsReceived(metrics: Map<ObservableMetric, Any>) {}

    /**
     * Closes the options menu opened by canShowOptions. refresh true redraws that list tile
     * without rebinding video; onTileClicked passes false and only resets the state.
     */
    fun clearHighlight(refresh: Boolean) {
        val attendeeId = highlightedAttendeeId ?: return
        val pair = rosterHolder?.findAttendee(attendeeId) ?: return
        highlightedAttendeeId = null
        pair.attendee.hasOptionsMenuDisplayed = false
        if (refresh) {
            refreshAttendeeTile(pair.position, "", false)
        }
    }

    override fun onVideoSessionStartedConnecting() {}

    /**
     * Counts only the attendees list; activeSpeaker is a separate field and is not counted, so one
     * listed attendee plus an active speaker still uses the one-on-one layout.
     */
    fun hasMultipleAttendees() = ((rosterHolder?.attendees?.size ?: 0) > 1)

    /**
     * Passes a new empty list and a new flag holder to updatePoorConnectionIconsForSpeakers along
     * with the signal updates, on the main scope.
     */
    override fun onSignalStrengthChanged(signalUpdates: Array<SignalUpdate>) {
        val attendees = ArrayList<AttendeePair>()
        val videoStreamingPausedLocally = Ref.BooleanRef()
        scope.launch {
            updatePoorConnectionIconsForSpeakers(videoStreamingPausedLocally, attendees, signalUpdates)
        }
    }

    // Sets up the horizontal list of attendee tiles for group calls.
    fun setupLayout() {
        val container = findViewById<View>(R.id.videoCallsContainer) as? ConstraintLayout
        // The adapter is built once per group layout: updateLayout sets it to null in one-on-one,
        // so a later switch back to group builds it again with the container's current height. If
        // the container has not been measured yet, its height is 0 and so are the item sizes.
        if (attendeesRecyclerView?.adapter == null) {
            val itemHeight = ((container?.height ?: 0) * tileHeightRatio).toInt()
            val itemWidth = (itemHeight * tileWidthRatio).toInt()
            attendeesRecyclerView?.let { list ->
                list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
                val session = meetingSession
                list.adapter = if (session == null) null
                else SpeakerTileAdapter(itemWidth, itemHeight, rosterHolder?.attendees, session, this)
                // With no item animator, ReplaceVideo item changes redraw without a change
                // animation.
                list.itemAnimator = null
            }
        }
    }

    /**
     * Opens the full-screen dialog for a tile. A negative index in a group call enlarges the
     * active speaker unless its camera is off, and returns either way; otherwise a negative index
     * reaches getTileAt, which returns null, so nothing opens. pendingTileId is set before the
     * dialog so updates go to it from the start.
     */
    override fun pin(index: Int) {
        if (index < 0) {
            val roster = rosterHolder
            if (roster?.activeSpeaker != null && hasMultipleAttendees()) {
                if (roster.activeSpeaker?.hasDisabledCamera != true) {
                    val speaker = roster.activeSpeaker ?: return
                    val tile = speaker.tile ?: return
                    pendingTileId = tile.attendeeId
                    enlargeTileForSpeaker(speaker, null)
                }
                return
            }
        }
        val tile = getTileAt(index)
        if (tile != null && !tile.hasDisabledCamera) {
            pendingTileId = tile.info?.attendeeId
            enlargeTileForSpeaker(tile, index)
        }
    }

    /**
     * Can be called from any thread because the toast is built and shown inside the main scope; it
     * appears at the top of the screen.
     */
    fun notify(msg: String) {
        scope.launch {
            Toast.makeText(this@VideoCallsActivity, msg, Toast.LENGTH_SHORT).apply {
                setGravity(Gravity.TOP, 0, 0)
                show()
            }
        }
    }

    /**
     * Closes the full-screen dialog and rebinds the attendee's normal tile: the speaker tile for a
     * negative index, the local tile when the list has one attendee and index is 0, otherwise the
     * list item. Clearing pendingTileId lets canPin accept a new pin.
     */
    override fun unpinTile(index: Int) {
        pendingTileId = null
        if (index < 0) {
            showSpeakerTile(true)
        } else {
            if (rosterHolder?.attendees?.size == 1 && index == 0) {
                updateLocalTile(true)
            } else if (index < (rosterHolder?.attendees?.size ?: 0) && rosterHolder != null) {
                attendeesRecyclerView?.adapter?.notifyItemChanged(index, SpeakerTilePayload.ReplaceVideo)
            }
        }
        dialogFragment?.dismiss()
        dialogFragment = null
    }

    // Builds the meeting session from the call details and registers this activity as observer.
    fun setupMeetingSession() {
        val video = videoObject
        // All eleven fields must be non-empty; if any is missing, credentials is null and
        // meetingSession and rosterHolder stay null, which turns later session calls into no-ops.
        // The three screen URLs are checked here but not put into MediaPlacement.
        val credentials = if (video != null &&
            !video.meetingId.isNullOrEmpty() &&
            !video.audioHostUrl.isNullOrEmpty() &&
            !video.audioFallbackUrl.isNullOrEmpty() &&
            !video.screenDataUrl.isNullOrEmpty() &&
            !video.screenSharingUrl.isNullOrEmpty() &&
            !video.screenViewingUrl.isNullOrEmpty() &&
            !video.signalingUrl.isNullOrEmpty() &&
            !video.turnControlUrl.isNullOrEmpty() &&
            !video.externalUserId.isNullOrEmpty() &&
            !video.attendeeId.isNullOrEmpty() &&
            !video.joinToken.isNullOrEmpty()
        ) {
            // Arguments follow the MediaPlacement constructor order: audio fallback URL, audio
            // host URL, signaling URL, TURN control URL.
            val placement = MediaPlacement(
                video.audioFallbackUrl ?: "",
                video.audioHostUrl ?: "",
                video.signalingUrl ?: "",
                video.turnControlUrl ?: ""
            )
            // The meeting id fills both the external and the internal meeting id, and the media
            // region is fixed.
            val meeting = Meeting(video.meetingId ?: "", placement, "us-east-1", video.meetingId ?: "")
            val attendee = Attendee(video.attendeeId ?: "", video.externalUserId ?: "", video.joinToken ?: "")
            MeetingCredentials(meeting, attendee)
        } else {
            null
        }
        if (credentials != null) {
            val meetingResponse = CreateMeetingResponse(credentials.meeting)
            val attendeeResponse = CreateAttendeeResponse(credentials.attendee)
            val attendee = attendeeResponse.Attendee
            val configuration = MeetingSessionConfiguration(meetingResponse, attendeeResponse)
            val audioVideo = DefaultMeetingSession(configuration, logger, applicationContext).audioVideo
            meetingSession = audioVideo
            audioVideo.addAudioVideoObserver(this)
            meetingSession?.addMetricsObserver(this)
            meetingSession?.addRealtimeObserver(this)
            meetingSession?.addVideoTileObserver(this)
            meetingSession?.addActiveSpeakerObserver(DefaultActiveSpeakerPolicy(), this)
            // Data messages are received only on DATA_MESSAGE_TOPIC; stopMeeting removes the
            // observer from the same topic.
            meetingSession?.addRealtimeDataMessageObserver(DATA_MESSAGE_TOPIC, this)
            // The roster starts with only the local attendee from the attendee response; the
            // others arrive through onAttendeesJoined.
            val selfInfo = AttendeeInfo(attendee.AttendeeId, attendee.ExternalUserId)
            rosterHolder = AttendeeRoster(ChimeAttendee(selfInfo))
        }
    }

    override fun onAttendeesMuted(attendeeInfo: Array<AttendeeInfo>) {
        scope.launch { updateAttendeesForMute(attendeeInfo, true) }
    }

    /**
     * Builds the session and layout, then starts audio and remote video. A CameraAccessException
     * during setup resets isStartingMeeting and skips the start; local video stays off until
     * toggleVideo. If setupMeetingSession found incomplete details, meetingSession is null and the
     * start calls do nothing.
     */
    fun startMeeting() {
        try {
            isStartingMeeting = true
            setupMeetingSession()
            setupLayout()
            localTileView?.animate()?.x(localTileOffsetX)
            updateLayout()
        } catch (e: CameraAccessException) {
            isStartingMeeting = false
            return
        }
        try {
            meetingSession?.start()
            meetingSession?.startRemoteVideo()
        } catch (e: CameraAccessException) {
        }
    }

    /**
     * A tap elsewhere closes an open options menu without redrawing its tile.
     */
    override fun onTileClicked() {
        clearHighlight(false)
    }

    // Stop the video service and audio/visual signals.
    fun stopBoundService() {
        // onStop, onDestroy and onBackPressed all call this; the flag makes each call after the
        // first do nothing until the service is bound again.
        if (!isBound) return
        unbindService(serviceConnectionHandler)
        // ACTION_CLOSE_SYSTEM_DIALOGS is sent only below Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { sendBroadcast(Intent()) }
        else { sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) }
        val serviceIntent = Intent(this, CallService::class.java)
        // stopService stops the service even if it was also started, which unbinding alone would
        // not do.
        stopService(serviceIntent)
        isBound = false
    }

    override fun onVideoSessionStopped(sessionStatus: MeetingSessionStatus) {}

    /**
     * Runs on the main scope; the name is written under rosterMutex and the tile redraw happens
     * after the lock. A digits-only value such as "15551234567" loses its leading 1, and
     * "5551234567" is formatted for the device's country; values with other characters, such as
     * "+15551234567", are shown unchanged. If the attendee is not found, updatedIndex stays null
     * and refreshAttendeeTile falls back to the speaker tile.
     */
    fun updateAttendeeDisplayName(attendeeId: String, phone: String) {
        var updatedIndex: Int? = null
        scope.launch {
            rosterMutex.withLock {
                val user = rosterHolder?.findAttendee(attendeeId)
                if (user != null) {
                    var displayPhone = phone
                    if (TextUtils.isDigitsOnly(displayPhone)) {
                        // Drop the leading country code before formatting
                        if (displayPhone.firstOrNull().toString() == "1") {
                            displayPhone = displayPhone.drop(1)
                        }
                        // A number the formatter cannot read is shown as it is.
                        displayPhone = PhoneNumberUtils.formatNumber(displayPhone, Locale.getDefault().country) ?: displayPhone
                    }
                    user.attendee.displayName = displayPhone
                    updatedIndex = user.position
                }
            }
            refreshAttendeeTile(updatedIndex, attendeeId, false)
        }
    }

    /**
     * After a HOST_ENDED_CALL message empties the list and clears the speaker, the ended text
     * shows; with one listed attendee and no speaker, the first-attendee text shows; an active
     * speaker or two or more attendees hide the text.
     */
    fun updateStatusText() {
        val size = rosterHolder?.attendees?.size ?: 0
        if (size == 0 && rosterHolder?.activeSpeaker == null) {
            statusTextView?.visibility = View.VISIBLE;
            statusTextView?.text = getString(R.string.conference_ended)
            return
        }
        if (size == 1 && rosterHolder?.activeSpeaker == null) {
            statusTextView?.visibility = View.VISIBLE;
            statusTextView?.text = getString(R.string.first_attendee_joined)
            return
        }
        statusTextView?.text = "";
        statusTextView?.visibility = View.GONE
    }

    /**
     * super is not called, so back does not close the screen by itself; it clears the call details
     * and unbinds and stops the service.
     */
    override fun onBackPressed() {
        isLeaving = true; videoObject = null; stopBoundService()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The session call uses the old state and the flag is flipped afterward, so the icon
            // follows the new state; both button rows share this view id, so each row is searched
            // for its own button.
            R.id.muteSoundButton -> {
                if (isMicMuted) {
                    meetingSession?.realtimeLocalUnmute()
                } else {
                    meetingSession?.realtimeLocalMute()
                }
                isMicMuted = !isMicMuted
                val newIcon = if (isMicMuted) R.drawable.audio_on else R.drawable.audio_off
                this.oneOneOneButtons?.findViewById<ImageButton>(R.id.muteSoundButton)?.setImageResource(newIcon)
                this.groupButtons?.findViewById<ImageButton>(R.id.muteSoundButton)?.setImageResource(newIcon)
            }
            R.id.toggleVideoButton -> toggleVideo()
            R.id.switchCameraButton -> {
                // The camera is switched only while local video is running.
                if (!isVideoStopped) {
                    meetingSession?.switchCamera()
                    scope.launch { SwitchCameraCoroutine(this@VideoCallsActivity).run() }
                }
            }

            // When endCall can be launched, it takes over and this handler returns; stopMeeting
            // with ActivityFinishAction runs only if building or launching the coroutine throws.
            R.id.endCalllButton -> {
                hud?.dismiss()
                val apiService = ApiClient.procedureApi()
                val meetingId = videoObject?.meetingId ?: ""
                val update = intent.getParcelableExtra<NewUpdate>("update")
                val endCallCoroutine = try {
                    suspend { endCall(apiService, meetingId, update, this) }
                } catch (e: Exception) {
                    null
                }
                if (endCallCoroutine != null) {
                    try {
                        GlobalScope.launch { endCallCoroutine() }
                        return
                    } catch (e: Exception) {
                    }
                }
                stopMeeting(ActivityFinishAction(this))
            }
            R.id.oneOneOneOtherVideoTile -> {
                // INVISIBLE keeps the hidden buttons' space, so the layout does not shift.
                areControlsVisible = !areControlsVisible
                oneOneOneButtons?.visibility = if (areControlsVisible) View.VISIBLE else View.INVISIBLE
            }
            R.id.callSettingsButton -> {
                val mediaDeviceList = meetingSession?.listAudioDevices()
                val activeDevice = meetingSession?.getActiveAudioDevice()
                // Shared by SelectedDeviceListener and DeviceSelectionListener so the row picked
                // in the list reaches the Done handler; it stays -1, with no row checked, when
                // there is no active device or indexOf does not find it.
                val selectedIndex = Ref.IntRef()
                selectedIndex.element = -1

                // No dialog appears without a session.
                mediaDeviceList?.let { devices ->
                    if (activeDevice != null) {
                        selectedIndex.element = devices.indexOf(activeDevice)
                    }
                    val deviceNames = ArrayList<String>()
                    for (device in devices) {
                        deviceNames.add(device.label)
                    }

                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.select_device)

                    builder.setNegativeButton(R.string.cancel, DismissDialogListener())
                    builder.setPositiveButton(R.string.done, DeviceSelectionListener(this, devices, selectedIndex))

                    builder.setSingleChoiceItems(
                        ArrayAdapter(
                            this@VideoCallsActivity,
                            android.R.layout.simple_list_item_single_choice,
                            deviceNames
                        ), selectedIndex.element, SelectedDeviceListener(selectedIndex)
                    )

                    builder.create()
                    builder.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // BIND_AUTO_CREATE creates the call service if needed; the connection arrives later
        // through onServiceConnected, so onStart first reads the call details from the intent.
        val serviceIntent = Intent(this, CallService::class.java)
        bindService(serviceIntent, serviceConnectionHandler, Context.BIND_AUTO_CREATE)
        sendBroadcast(Intent("END_RINGING_ACTIVITY_ACTION"))

        setContentView(R.layout.activity_video_calls_v2)
        // Show the call over the lock screen and turn the screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        // The window flags are added on every version, so older devices get the same lock-screen
        // behaviour.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        // The spinner stays up until stopMeeting, the end-call button or onStop dismisses it.
        val hud = KProgressHUD.create(this)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        hud.setAnimationSpeed(2)
        hud.setDimAmount(0.5f)
        hud.show()
        this.hud = hud
        oneOnOneContainer = findViewById<View>(R.id.oneOnOneCallContainer) as? RelativeLayout
        speakerRowView = findViewById<View>(R.id.groupVideoCallContainer) as? ConstraintLayout
        statusTextView = findViewById<View>(R.id.callStatusTextView) as? TextView
        oneOneOneButtons = this.findViewById(R.id.oneOneOneButtons)
        // Both button rows contain a view with the id toggleVideoButton, so each is looked up
        // inside its own container.
        toggleVideoButtonTop = oneOnOneContainer?.findViewById(R.id.toggleVideoButton)
        val buttons: LinearLayout? = speakerRowView?.findViewById(R.id.groupCallsButtons)
        groupButtons = buttons
        toggleVideoButtonGroup = buttons?.findViewById(R.id.toggleVideoButton)
        speakerTileView = findViewById(R.id.oneOneOneOtherVideoTile)
        localTileView = findViewById(R.id.localVideoTile)
        pinnedTileView = findViewById(R.id.pinnedVideoTile)
        attendeesRecyclerView = findViewById(R.id.attendeesRecyclerView)
        oneOneOneButtons?.setBackgroundColor(resources.getColor(R.color.black_overlay, theme))
    }

    override fun onDestroy() {
        // stopBoundService does nothing here if onStop has already unbound.
        super.onDestroy(); isMicMuted = false; isLeaving = true; videoObject = null
        stopBoundService()
    }

    override fun onPause() {
        super.onPause()
        // With video running, onPause sets both flags and toggleVideo stops the camera, and
        // onResume sees them and restarts it. If the user had already turned video off, the flags
        // stay false and resume leaves it off.
        if (!isVideoStoppedOnPause && !isVideoStopped) {
            isVideoStoppedOnPause = true
            shouldResumeVideo = true
            toggleVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isVideoStoppedOnPause && isVideoStopped && shouldResumeVideo) {
            isVideoStoppedOnPause = false
            shouldResumeVideo = false
            toggleVideo()
        }
    }

    override fun onStart() {
        super.onStart()
        val intentVideoCall: VideoCallObject? = intent.getParcelableExtra<VideoCallObject>("VIDEO_OBJECT_ARG")
        // On the first start callService is usually still null because binding is asynchronous, so
        // the intent extra is used until onServiceConnected replaces it.
        videoObject = this.callService?.callArgs ?: intentVideoCall
    }

    override fun onStop() {
        super.onStop()
        // runOnUiThread runs the dismiss at once when already on the UI thread.
        if (this.hud != null) {
            runOnUiThread {
                this.hud?.dismiss()
            }
        }
        // Leaving the foreground unbinds and stops the call service.
        stopBoundService()
    }

    /**
     * With several attendees, any index may be pinned while no dialog is open; in one-on-one, only
     * list positions of 0 or more, never the speaker slot.
     */
    override fun canPin(index: Int): Boolean {
        return when (hasMultipleAttendees()) {
            true -> pendingTileId == null
            false -> pendingTileId == null && index >= 0
        }
    }

    // Switches between the one-on-one layout and the group layout.
    fun updateLayout() {
        // The group branch hides the one-on-one container, shows the speaker row, builds the list
        // adapter if it is missing and releases the local tile's video. The one-on-one branch
        // drops the adapter so setupLayout rebuilds it later, and raises the local tile. Both end
        // by redrawing the speaker tile and the status text.
        if (hasMultipleAttendees()) {
            oneOnOneContainer?.visibility = View.GONE
            speakerTileView?.visibility = View.GONE
            speakerRowView?.visibility = View.VISIBLE
            setupLayout()
            localTileView?.refreshVideoView(false)
            localTileView?.visibility = View.GONE
        } else {
            speakerTileView?.visibility = View.VISIBLE
            oneOnOneContainer?.visibility = View.VISIBLE
            attendeesRecyclerView?.adapter = null
            speakerRowView?.visibility = View.GONE
            localTileView?.visibility = View.VISIBLE
            localTileView?.bringToFront()
        }
        showSpeakerTile(true)
        updateStatusText()
    }

    /**
     * Options are offered only in group calls. The previous highlight is cleared first, so at most
     * one menu is open. A negative index marks the active speaker without redrawing; a list index
     * redraws that tile without rebinding video. Returns true in a group call even when no
     * attendee is found.
     */
    override fun canShowOptions(index: Int): Boolean {
        if (!hasMultipleAttendees()) return false
        if (highlightedAttendeeId != null) {
            clearHighlight(true)
        }
        if (index < 0) {
            val speaker = rosterHolder?.activeSpeaker
            val tile = speaker?.tile
            if (speaker != null && tile != null) {
                highlightedAttendeeId = tile.attendeeId
                speaker.hasOptionsMenuDisplayed = true
            }
        } else {
            val attendee = getTileAt(index)
            if (attendee != null) {
                highlightedAttendeeId = attendee.info?.attendeeId
                attendee.hasOptionsMenuDisplayed = true
                updateTileIndex(index, false)
            }
        }
        return true
    }

    /**
     * Binds the local attendee's video into the floating tile. setZOrderMediaOverlay(true) places
     * this video surface above other video surfaces in the window, and the view is mirrored
     * whenever the front camera is active. Without bindVideo only the options, connection, mute,
     * name and camera state are refreshed.
     */
    fun updateLocalTile(bindVideo: Boolean) {
        val self = rosterHolder?.getSelfPosition() ?: return
        localTileView?.let { tileView ->
            val attendee = self.attendee
            val videoView = tileView.speakerVideoView
            if (bindVideo && attendee.tile?.tileId != null && videoView != null) {
                meetingSession?.bindVideoView(videoView, attendee.tile?.tileId ?: 0)
                videoView.setZOrderMediaOverlay(true)
                // Registers this activity as the tile's click listener.
                tileView.speakerTileViewClickListener = this
                tileView.setMirrored(isFrontCamera())
            }
            tileView.setMoreOptionsVisible(attendee.hasOptionsMenuDisplayed)
            tileView.setPoorConnectionVisible(attendee.hasPoorConnection)
            tileView.setMutedIconVisible(attendee.isMuted)
            tileView.updateTileState(attendee.displayName, attendee.hasDisabledCamera, attendee.isReconnecting)
        }
        localTileView?.bringToFront()
    }

    override fun onAudioSessionDropped() {
        notify(getString(R.string.attendee_did_drop))
    }

    /**
     * Chooses where one attendee's change is drawn: the full-screen dialog when it shows
     * attendeeId; with no index, the speaker tile when containsText matches attendeeId in the
     * active speaker's info; otherwise updateTileIndex, which also sends a null index to the
     * speaker tile.
     */
    fun refreshAttendeeTile(index: Int?, attendeeId: String, bindVideo: Boolean) {
        if (pendingTileId == attendeeId) {
            dialogFragment?.updateSpeakerTile(bindVideo)
        } else {
            if (index == null) {
                val speakerInfo = this.rosterHolder?.activeSpeaker?.info
                if (speakerInfo != null && containsText(speakerInfo, attendeeId)) {
                    showSpeakerTile(bindVideo)
                    return
                }
            }
            updateTileIndex(index, bindVideo)
        }
    }

    /**
     * Each audio start flips the mute state: with isMicMuted false, the first start mutes the
     * local mic and sets the flag, and a later start while the flag is set unmutes.
     */
    override fun onAudioSessionStarted(isReconnecting: Boolean) {
        if (isMicMuted) {
            meetingSession?.realtimeLocalUnmute()
            isMicMuted = false
        } else {
            meetingSession?.realtimeLocalMute()
            isMicMuted = true
        }
        val activeDevice = meetingSession?.getActiveAudioDevice()
        // Prefer the built-in speaker, else keep a device of the current type
        var outputDevice = meetingSession?.listAudioDevices()
            ?.firstOrNull { it.type == MediaDeviceType.AUDIO_BUILTIN_SPEAKER }
        // If neither a built-in speaker nor a device of the active type is listed, the current
        // output stays.
        if (outputDevice == null) {
            outputDevice = meetingSession?.listAudioDevices()?.firstOrNull { it.type == activeDevice?.type }
        }
        if (outputDevice != null) {
            meetingSession?.chooseAudioDevice(outputDevice)
        }
        if (isReconnecting) {
            notify(getString(R.string.connection_quality_become_poor_reconnecting))
        }
    }

    override fun onVideoTileResumed(tileState: VideoTileState) {
        scope.launch { updateTileState(tileState, false) }
    }

    override fun onDataMessageReceived(dataMessage: DataMessage) {
        // The payload is read as UTF-8 text. The exact text HOST_ENDED_CALL empties the roster,
        // releases and hides the tiles, and updateLayout then shows the ended status.
        val isHostEnded = String(dataMessage.data, Charsets.UTF_8) == "HOST_ENDED_CALL"
        if (isHostEnded) {
            rosterHolder?.attendees?.clear()
            rosterHolder?.activeSpeaker = null
            localTileView?.releaseVideo()
            speakerTileView?.releaseVideo()
            localTileView?.visibility = View.GONE
            pinnedTileView?.visibility = View.GONE
            speakerTileView?.visibility = View.GONE
            updateLayout()
        } else {
            // Any other payload is taken as an attendee id, whose display name becomes the caller
            // phone from the call details; nothing changes if no phone is known.
            val callerPhone = videoObject?.callerPhone
            if (callerPhone != null) {
                updateAttendeeDisplayName(String(dataMessage.data, Charsets.UTF_8), callerPhone)
            }
        }
    }

    override fun onVideoTileAdded(tileState: VideoTileState) {
        scope.launch { updateTileState(tileState, false) }
    }

    override fun onConnectionBecamePoor() {
        scope.launch { updatePoorConnectionForLocal(true) }
    }

    override fun onAttendeesJoined(attendeeInfo: Array<AttendeeInfo>) {
        scope.launch {
            rosterMutex.withLock {
                rosterHolder?.update(attendeeInfo)
            }
            updateTiles()
            updateStatusText()
        }

        // The status text is refreshed once more tileDelayMs after the join. Timer runs its task
        // on its own thread, so the refresh is posted to the main Looper.
        val timer = Timer()
        timer.schedule(object : java.util.TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    updateStatusText()
                }
            }
        }, tileDelayMs)
    }

    override fun onAttendeesLeft(attendeeInfo: Array<AttendeeInfo>) {
        scope.launch {
            rosterMutex.withLock {
                rosterHolder?.remove(attendeeInfo)
            }
            updateTiles()
        }
    }

    /** The speaker switch is timed only while several attendees share the screen. */
    fun isTimeoutEnabled() = hasMultipleAttendees()

    /** Rearranges the tiles for the new active speaker a second after the switch was seen. */
    fun startTimeout() {
        // The task clears both fields on the Timer thread before launching arrangeTiles on the
        // main scope, so they read null again once the rearrangement is queued.
        val task = object : TimerTask() {
            override fun run() {
                timeoutTimer = null
                timeoutTask = null
                scope.launch { arrangeTiles() }
            }
        }
        timeoutTask = task
        // Each call creates a new Timer, with its own thread, for a single run after one second.
        timeoutTimer = Timer().apply { schedule(task, 1000L) }
    }

    companion object {
        /** The topic of the meeting's data messages: the host's name and HOST_ENDED_CALL. */
        const val DATA_MESSAGE_TOPIC = "call"

        /** Stops the meeting, then leaves the call screen. */
        fun finishCall(activity: VideoCallsActivity) {
            activity.stopMeeting { activity.handleCallEnded() }
        }
    }
}
