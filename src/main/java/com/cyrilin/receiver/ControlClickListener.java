package com.cyrilin.receiver;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import applications.ease.com.easereceiverapp.model.ScreenUpdate;
import applications.ease.com.easereceiverapp.model.store.UpdateStore;
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity;
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication;

import d.a.a.a.a.a.b.a.q_2;
import d.a.a.a.a.a.b.c;
import d.a.a.a.a.a.e.b;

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
                VideoConferenceActivity.audioVideoOf((VideoConferenceActivity) this.owner).b();
                return;
            case 2: {
                VideoConferenceActivity videoConferenceActivity2 = (VideoConferenceActivity) this.owner;
                // isMuted is flipped after the call, so the branch reflects the state before the
                // tap.
                if (videoConferenceActivity2.isMuted) {
                    b realtimeController = videoConferenceActivity2.audioVideo;
                    realtimeController.h();
                    ImageButton muteSoundButton = (ImageButton) videoConferenceActivity2.findCachedView(R.id.muteSoundButton);
                    if (muteSoundButton != null) {
                        muteSoundButton.setImageResource(R.drawable.audio_on);
                    }
                } else {
                    b realtimeController = videoConferenceActivity2.audioVideo;
                    realtimeController.s();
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
                    q_2 videoTileController = videoConferenceActivity3.audioVideo;
                    videoTileController.n(remoteTileId);
                }
                Integer localTileId = videoConferenceActivity3.localTileId;
                if (localTileId != null) {
                    q_2 videoTileController = videoConferenceActivity3.audioVideo;
                    videoTileController.n(localTileId);
                }
                c audioVideoController = videoConferenceActivity3.audioVideo;
                audioVideoController.stop();
                c audioVideoController2 = videoConferenceActivity3.audioVideo;
                audioVideoController2.g(videoConferenceActivity3);
                c audioVideoController3 = videoConferenceActivity3.audioVideo;
                audioVideoController3.r(videoConferenceActivity3);
                b realtimeController = videoConferenceActivity3.audioVideo;
                realtimeController.q(videoConferenceActivity3);
                q_2 videoTileController = videoConferenceActivity3.audioVideo;
                videoTileController.m(videoConferenceActivity3);
                ScreenUpdate update = (ScreenUpdate) videoConferenceActivity3.getIntent().getParcelableExtra("update");
                // Clears the app-wide flag before handing the saved update to the store and
                // opening the updates screen. This activity is not finished here.
                MyApplication.isVideoConferenceActive = false;
                UpdateStore.handleUpdate(update);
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
