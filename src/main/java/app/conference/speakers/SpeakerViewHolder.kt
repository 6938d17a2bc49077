package app.conference.speakers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.conference.chime.AudioVideoFacade
import app.conference.sources.VideoSourceType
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

    private var boundSpeaker: ChimeAttendee? = null

    fun bind(speaker: ChimeAttendee, position: Int?, renderVideo: Boolean) {
        // Kept as the last rendered state so update can compare against it and redraw only what
        // changed.
        boundSpeaker = speaker.copy() // A shallow copy of the speaker state. Reflects the state that was rendered.
        if (renderVideo) {
            speakerTileView?.refreshVideoView(true)
        }

        // Shadows the property with a non-null local for the calls below.
        val boundSpeaker = boundSpeaker ?: return

        configureTile(boundSpeaker, position)

        speakerTileView?.setMutedIconVisible(boundSpeaker.isMuted)
        speakerTileView?.setPoorConnectionVisible(boundSpeaker.hasPoorConnection)
        speakerTileView?.setMoreOptionsVisible(boundSpeaker.hasOptionsMenuDisplayed)
    }

    fun update(attendee: ChimeAttendee, position: Int?) {
        val attendeeInfo = attendee.info
        val currentAttendeeId = boundSpeaker?.info?.attendeeId
        // A different attendee id, or none bound yet, means the holder is being reused, so it is
        // fully rebound and the video is refreshed.
        if (attendeeInfo?.containsText(currentAttendeeId) != true) {
            bind(attendee, position, true)
        } else {
            val boundAttendee = boundSpeaker ?: return
            val speakerTileView = speakerTileView ?: return
            speakerTileView.setPosition(position ?: -1)
            // Only the first differing field is applied per call, yet boundSpeaker is replaced
            // with the full new state, so any other change made in the same call is not drawn.
            when {
                attendee.hasPoorConnection != boundAttendee.hasPoorConnection ->
                    speakerTileView.setPoorConnectionVisible(attendee.hasPoorConnection)
                attendee.hasOptionsMenuDisplayed != boundAttendee.hasOptionsMenuDisplayed ->
                    speakerTileView.setMoreOptionsVisible(attendee.hasOptionsMenuDisplayed)
                attendee.isMuted != boundAttendee.isMuted ->
                    speakerTileView.setMutedIconVisible(attendee.isMuted)
                // Reconfigures the tile when the camera state or display name changes, or when a
                // video tile first appears; a disabled camera skips this.
                attendee.hasDisabledCamera != boundAttendee.hasDisabledCamera || (boundAttendee.tile == null && attendee.tile != null) ||
                    attendee.displayName != boundAttendee.displayName -> {
                    if (!attendee.hasDisabledCamera) {
                        attendee.tile?.run { configureTile(attendee, speakerTileView.getPosition()) }
                    }
                }

            }
            boundSpeaker = attendee.copy()
        }
    }

    /**
     * Binds video only when the camera is enabled and a tile exists; click, pin, position and text
     * state are applied in every case.
     */
    fun configureTile(speaker: ChimeAttendee, position: Int?) {
        val speakerTileView = speakerTileView ?: return

        if (!speaker.hasDisabledCamera) {
            speaker.tile?.run {
                speakerTileView.speakerVideoView?.run {
                    // Bind video to this view.
                    this.let {
                        audioVideo.bindVideoTile(it, tileId)

                        val currentVideoSource = audioVideo.currentVideoSource()
                        val isMirrored = currentVideoSource?.type == VideoSourceType.VIDEO_FRONT_CAMERA

                        // Mirroring is applied only for the front camera and only when the bound
                        // speaker's tile has mirrorDisabled set to true.
                        val mirrorMyAttendeeId =
                            isMirrored && boundSpeaker?.tile?.mirrorDisabled == true

                        speakerTileView.setMirrored(mirrorMyAttendeeId)
                    }
                }
            }
        }

        speakerTileView.setSpeakerTileViewClickListener(clickListener)
        speakerTileView.setPinnedTile(speaker.isPinned)
        speakerTileView.setActiveSpeakerTile(false)
        // A null position is stored as -1.
        speakerTileView.setPosition(position ?: -1)
        speakerTileView.updateTileState(
            speaker.displayName,
            speaker.hasDisabledCamera,
            speaker.isReconnecting
        )
    }
}
