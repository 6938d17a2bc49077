/*
 * Shows one attendee's video tile in a full-screen dialog with no title and a transparent
 * background. onCreateView inflates the layout and finds the tile. onViewCreated sets the tile up
 * as enlarged and binds video through updateSpeakerTile, which can be called again later to
 * refresh the overlays. That method reads audioVideo and enlargedSpeaker, so the caller must
 * assign both before the view is created, or the lateinit access throws.
 */
package app.conference.speakers

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.SpeakerTileView
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType
import com.cyrilin.receiver.R

class FullScreenVideoDialogFragment : DialogFragment() {


    lateinit var audioVideo:  AudioVideoFacade
    lateinit var enlargedSpeaker : ChimeAttendee
    /**
     * Copied onto the tile as its position in onViewCreated, and -1 until the caller sets it.
     */
    var tilePosition : Int = -1


    /**
     * Stays null when the layout was not inflated, and then updateSpeakerTile returns at once.
     */
    var speakerTile: SpeakerTileView? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity as Activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // With no activity attached the root view is null, so no tile is found.
        val rootView: View? = activity?.layoutInflater?.inflate(
            R.layout.fragment_video_call_fullscreen, container, false)

        this.speakerTile = rootView?.findViewById(R.id.fullScreenVideoDialog)

        return rootView
    }
    override fun onStart() {
        super.onStart()
        // Applies the match-parent size again each time the fragment starts, not only when the
        // dialog is built.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tile setup changes views and binds video, so it runs here on the main thread.
        run {
            val eventsHandler = activity as? VideoCallsActivity
            // A host that is not a VideoCallsActivity leaves the tile without a click listener.
            speakerTile?.speakerTileViewClickListener = eventsHandler
            speakerTile?.enlargedTile = true
            speakerTile?.applyControlsLayout(false)
            speakerTile?.updateControlsVisibility()
            if(speakerTile != null){
                speakerTile?.refreshVideoView(true)
                speakerTile?.position = tilePosition
                updateSpeakerTile(true)
            }
        }

    }

    fun updateSpeakerTile(resetVideoView : Boolean){
        val tile = speakerTile ?: return
        // On a reset, video is rebound only if the speaker has a tile id and the tile has a video
        // view. The overlay updates below run in every case.
        if(resetVideoView){
            if (enlargedSpeaker.tile?.tileId != null) {
                val videoView = tile.speakerVideoView
                if (videoView != null) {
                    // After binding, the view is mirrored only for a local tile with the front
                    // camera active. A remote tile, or the local one on another camera, is not
                    // mirrored.
                    audioVideo.bindVideoView(
                        videoView,
                        enlargedSpeaker.tile?.tileId ?: 0
                    )
                    // mirror only the local tile while the front camera is active
                    tile.setMirrored(
                        (audioVideo.getActiveCamera() != null
                                && audioVideo.getActiveCamera()?.type == MediaDeviceType.VIDEO_FRONT_CAMERA)
                                && enlargedSpeaker.tile?.isLocalTile == true
                    )
                }
            }
        }
        tile.setMoreOptionsVisible(enlargedSpeaker.hasOptionsMenuDisplayed)
        tile.setPoorConnectionVisible(enlargedSpeaker.hasPoorConnection)
        tile.setMutedIconVisible(enlargedSpeaker.isMuted)
        tile.updateTileState(
            enlargedSpeaker.displayName,
            enlargedSpeaker.hasDisabledCamera,
            enlargedSpeaker.isReconnecting
        )

    }


}
