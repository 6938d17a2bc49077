/*
 * Keeps one speaker tile in step with an attendee's state. bind draws the whole tile and stores a
 * copy of the attendee as boundSpeaker. update compares an incoming attendee with that copy and
 * either rebinds fully when it looks like a different attendee, or pushes only the changed icons
 * and reconfigures the tile when the camera, video tile or name changes. configureTile attaches
 * the attendee's video tile to the view through the audio-video facade, sets mirroring, and writes
 * the listener, pin state, position and labels onto the view.
 */
package app.conference.speakers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import app.errorui.containsText
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.SpeakerTileView
import com.cyrilin.receiver.R

class SpeakerViewHolder(
    view: View,
    private val audioVideo: AudioVideoFacade,
    private val clickListener: SpeakerTileController
) : RecyclerView.ViewHolder(view) {

    private val speakerTileView = itemView.findViewById<SpeakerTileView>(
        R.id.speakerTileView
    )

    /**
     * Copy of the attendee as last drawn; it stays null until the first bind, so update takes the
     * full bind path until then.
     */
    private var boundSpeaker: ChimeAttendee? = null

    fun bind(speaker: ChimeAttendee, position: Int?, renderVideo: Boolean) {
        boundSpeaker = speaker.copy() // A shallow copy of the speaker state. Reflects the state that was rendered.
        // update passes true when it rebinds, while the adapter's ReplaceVideo path passes false
        // and skips this refresh.
        if (renderVideo) {
            speakerTileView?.refreshVideoView(true)
        }

        // A local val gives a non-null snapshot of the mutable property, which was assigned just
        // above.
        val boundSpeaker = boundSpeaker ?: return

        configureTile(boundSpeaker, position)

        speakerTileView?.setMutedIconVisible(boundSpeaker.isMuted)
        speakerTileView?.setPoorConnectionVisible(boundSpeaker.hasPoorConnection)
        speakerTileView?.setMoreOptionsVisible(boundSpeaker.hasOptionsMenuDisplayed)
    }

    fun update(attendee: ChimeAttendee, position: Int?) {
        val attendeeInfo = attendee.info
        val currentAttendeeId = boundSpeaker?.info?.attendeeId
        // The tile keeps its current binding only when containsText(attendeeInfo,
        // currentAttendeeId) holds; missing info or no earlier bind forces a full bind with video
        // refresh.
        if (attendeeInfo == null || currentAttendeeId == null || !containsText(attendeeInfo, currentAttendeeId)) {
            bind(attendee, position, true)
        } else {
            val boundAttendee = boundSpeaker ?: return
            val speakerTileView = speakerTileView ?: return
            // A null position is stored as -1.
            speakerTileView.position = position ?: -1
            // Every differing field is drawn, since boundSpeaker is then replaced with the full new
            // state.
            if (attendee.hasPoorConnection != boundAttendee.hasPoorConnection)
                speakerTileView.setPoorConnectionVisible(attendee.hasPoorConnection)
            if (attendee.hasOptionsMenuDisplayed != boundAttendee.hasOptionsMenuDisplayed)
                speakerTileView.setMoreOptionsVisible(attendee.hasOptionsMenuDisplayed)
            if (attendee.isMuted != boundAttendee.isMuted)
                speakerTileView.setMutedIconVisible(attendee.isMuted)
            // Reconfigures the tile when the camera state or display name changes, or when a
            // video tile first appears; with the camera off it shows the disabled-video state.
            if (attendee.hasDisabledCamera != boundAttendee.hasDisabledCamera || (boundAttendee.tile == null && attendee.tile != null) ||
                attendee.displayName != boundAttendee.displayName) {
                configureTile(attendee, speakerTileView.position)
            }
            // Stores a copy after drawing so later diffs compare against what the view shows;
            // diffing against the caller's object would miss changes if that object is later
            // mutated in place.
            boundSpeaker = attendee.copy()
        }
    }

    fun configureTile(speaker: ChimeAttendee, position: Int?) {
        val speakerTileView = speakerTileView ?: return

        // With the camera disabled no video is bound here, and updateTileState below receives the
        // disabled flag.
        if (!speaker.hasDisabledCamera) {
            speaker.tile?.run {
                speakerTileView.speakerVideoView?.run {
                    // Bind video to this view.
                    this.let {
                        audioVideo.bindVideoView(it, tileId)

                        // If getActiveCamera returns null, isMirrored is false and the tile is not
                        // mirrored.
                        val currentVideoSource = audioVideo.getActiveCamera()
                        val isMirrored = currentVideoSource?.type == MediaDeviceType.VIDEO_FRONT_CAMERA

                        // Mirroring is applied only for the front camera and only to the bound
                        // speaker's own (local) tile.
                        val mirrorMyAttendeeId =
                            isMirrored && boundSpeaker?.tile?.isLocalTile == true

                        speakerTileView.setMirrored(mirrorMyAttendeeId)
                    }
                }
            }
        }

        speakerTileView.speakerTileViewClickListener = clickListener
        speakerTileView.pinnedTile = speaker.isPinned
        // Always cleared here; this holder never sets the active-speaker flag to true.
        speakerTileView.activeSpeakerTile = false
        speakerTileView.position = position ?: -1
        speakerTileView.updateTileState(
            speaker.displayName,
            speaker.hasDisabledCamera,
            speaker.isReconnecting
        )
    }
}
