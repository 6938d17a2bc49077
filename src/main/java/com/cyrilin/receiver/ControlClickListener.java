/*
 * Handles the call screen's controls: one listener class serves the video toggle, camera switch,
 * mute, end-call and remote-video views, and the index given at construction picks the action. The
 * activity creates one instance per control in onCreate with indexes 0 to 4 and passes itself as
 * owner, which each case casts back to VideoConferenceActivity. The cases act directly on the
 * activity's audioVideo facade, cached views and public flags.
 */
package com.cyrilin.receiver;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import app.updates.UpdatesManager;
import app.velrivo.async.NewUpdate;
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Fixed action selector; onClick handles 0 to 4, and any other value throws a
     * NullPointerException on click.
     */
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
                VideoConferenceActivity activity = (VideoConferenceActivity) this.owner;
                activity.toggleVideo();
                return;
            }
            case 1:
                VideoConferenceActivity.audioVideoOf((VideoConferenceActivity) this.owner).switchCamera();
                return;
            case 2: {
                VideoConferenceActivity activity = (VideoConferenceActivity) this.owner;
                // Mute state lives on the activity; the session call and the button icon follow
                // its old value, and the flag is flipped only afterwards.
                if (activity.isMuted) {
                    activity.audioVideo.realtimeLocalUnmute();
                    ImageButton muteSoundButton = (ImageButton) activity.findCachedView(R.id.muteSoundButton);
                    if (muteSoundButton != null) {
                        muteSoundButton.setImageResource(R.drawable.audio_on);
                    }
                } else {
                    activity.audioVideo.realtimeLocalMute();
                    ImageButton muteSoundButton = (ImageButton) activity.findCachedView(R.id.muteSoundButton);
                    if (muteSoundButton != null) {
                        muteSoundButton.setImageResource(R.drawable.audio_off);
                    }
                }
                activity.isMuted = !activity.isMuted;
                return;
            }
            case 3: {
                // Tiles are unbound before stop(), and observers are removed so no more callbacks
                // reach this activity. The same steps run in onDestroy.
                VideoConferenceActivity activity = (VideoConferenceActivity) this.owner;
                Integer remoteTileId = activity.remoteTileId;
                if (remoteTileId != null) {
                    activity.audioVideo.unbindVideoView(remoteTileId);
                }
                Integer localTileId = activity.localTileId;
                if (localTileId != null) {
                    activity.audioVideo.unbindVideoView(localTileId);
                }
                AudioVideoFacade audioVideo = activity.audioVideo;
                audioVideo.stop();
                audioVideo.removeAudioVideoObserver(activity);
                audioVideo.removeMetricsObserver(activity);
                audioVideo.removeRealtimeObserver(activity);
                audioVideo.removeVideoTileObserver(activity);
                NewUpdate update = (NewUpdate) activity.getIntent().getParcelableExtra("update");
                // Hands the saved update to the pending updates before opening the updates
                // screen. This activity is not finished here.
                UpdatesManager.pendingUpdates.add(update);
                activity.startActivity(new Intent(activity.getApplicationContext(), VelriVoActivity.class));
                return;
            }
            case 4: {
                VideoConferenceActivity activity = (VideoConferenceActivity) this.owner;
                // A tap on the remote view shows or hides the drawer only while the local view is
                // small; double tap handles the enlarged case.
                if (!activity.isLocalViewEnlarged) {
                    VideoConferenceActivity.toggleBottomDrawer(activity);
                }
                return;
            }
            default:
                throw null;
        }
    }
}
