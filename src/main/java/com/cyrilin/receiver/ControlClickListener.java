package com.cyrilin.receiver;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import app.updates.UpdatesManager;
import app.velrivo.async.NewUpdate;
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;

/**
 * One click-listener type for all call controls. index selects the action and owner is the
 * VideoConferenceActivity, which each case casts.
 */
public final class ControlClickListener implements View.OnClickListener {
    public final int index;
    public final Object owner;

    public ControlClickListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0: {
                VideoConferenceActivity videoConferenceActivity = (VideoConferenceActivity) this.owner;
                videoConferenceActivity.toggleVideo();
                return;
            }
            case 1:
                // Switches between the device cameras.
                VideoConferenceActivity.audioVideoOf((VideoConferenceActivity) this.owner).switchCamera();
                return;
            case 2: {
                VideoConferenceActivity videoConferenceActivity2 = (VideoConferenceActivity) this.owner;
                // isMuted is flipped after the call, so the branch reflects the state before the
                // tap.
                if (videoConferenceActivity2.isMuted) {
                    AudioVideoFacade realtimeController = videoConferenceActivity2.audioVideo;
                    realtimeController.realtimeLocalUnmute();
                    ImageButton muteSoundButton = (ImageButton) videoConferenceActivity2.findCachedView(R.id.muteSoundButton);
                    if (muteSoundButton != null) {
                        muteSoundButton.setImageResource(R.drawable.audio_on);
                    }
                } else {
                    AudioVideoFacade realtimeController = videoConferenceActivity2.audioVideo;
                    realtimeController.realtimeLocalMute();
                    ImageButton muteSoundButton2 = (ImageButton) videoConferenceActivity2.findCachedView(R.id.muteSoundButton);
                    if (muteSoundButton2 != null) {
                        muteSoundButton2.setImageResource(R.drawable.audio_off);
                    }
                }
                videoConferenceActivity2.isMuted = !videoConferenceActivity2.isMuted;
                return;
            }
            case 3: {
                VideoConferenceActivity videoConferenceActivity3 = (VideoConferenceActivity) this.owner;
                Integer remoteTileId = videoConferenceActivity3.remoteTileId;
                // Unbinds both tiles, if they exist, before stopping the session. Then the same
                // observers that onCreate registered are removed.
                if (remoteTileId != null) {
                    AudioVideoFacade videoTileController = videoConferenceActivity3.audioVideo;
                    videoTileController.unbindVideoView(remoteTileId);
                }
                Integer localTileId = videoConferenceActivity3.localTileId;
                if (localTileId != null) {
                    AudioVideoFacade videoTileController = videoConferenceActivity3.audioVideo;
                    videoTileController.unbindVideoView(localTileId);
                }
                AudioVideoFacade audioVideoController = videoConferenceActivity3.audioVideo;
                audioVideoController.stop();
                AudioVideoFacade audioVideoController2 = videoConferenceActivity3.audioVideo;
                audioVideoController2.removeAudioVideoObserver(videoConferenceActivity3);
                AudioVideoFacade audioVideoController3 = videoConferenceActivity3.audioVideo;
                audioVideoController3.removeMetricsObserver(videoConferenceActivity3);
                AudioVideoFacade realtimeController = videoConferenceActivity3.audioVideo;
                realtimeController.removeRealtimeObserver(videoConferenceActivity3);
                AudioVideoFacade videoTileController = videoConferenceActivity3.audioVideo;
                videoTileController.removeVideoTileObserver(videoConferenceActivity3);
                NewUpdate update = (NewUpdate) videoConferenceActivity3.getIntent().getParcelableExtra("update");
                // Hands the saved update to the pending updates before opening the updates
                // screen. This activity is not finished here.
                UpdatesManager.pendingUpdates.add(update);
                videoConferenceActivity3.startActivity(new Intent(videoConferenceActivity3.getApplicationContext(), VelriVoActivity.class));
                return;
            }
            case 4: {
                VideoConferenceActivity videoConferenceActivity = (VideoConferenceActivity) this.owner;
                // A tap on the remote view is ignored while the local view is enlarged, so the
                // drawer stays open in that mode.
                if (!videoConferenceActivity.isLocalViewEnlarged) {
                    VideoConferenceActivity.toggleBottomDrawer(videoConferenceActivity);
                }
                return;
            }
            default:
                // Only indexes 0 to 4 are created; any other value makes a click throw.
                throw null;
        }
    }
}
