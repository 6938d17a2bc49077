/*
 * Runs one video call: onCreate reads the call data and titles from the intent, builds the session
 * only when every meeting field is present, registers this activity as observer, starts audio,
 * remote video and the camera, and wires the controls. Session callbacks then update shared state
 * (tile ids, attendee flags) and post view changes through scope. Tile ids recorded on tile events
 * are what the end-call button and onDestroy later unbind. Double tap on the local view animates
 * it between small and enlarged, and the bottom drawer slides open or shut.
 */
package com.cyrilin.receiver;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeUpdate;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.metric.MetricsObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.metric.ObservableMetric;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType;
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver;
import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse;
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse;
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession;
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement;
import com.amazonaws.services.chime.sdk.meetings.session.Meeting;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.ConsoleLogger;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.LogLevel;

import app.videocall.ui.VideoCallObject;
import videocall.MeetingCredentials;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Video call screen. It builds a meeting session from the VideoCallObject passed in the intent, shows
 * local and remote video tiles, and reacts to attendee, connection and tile events from the
 * session. Session callbacks can arrive off the main thread, so every view change is launched as a
 * coroutine on scope instead of touching views directly.
 */
public final class VideoConferenceActivity extends AppCompatActivity implements RealtimeObserver, AudioVideoObserver, VideoTileObserver, MetricsObserver {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Call data from the intent; its attendeeId is this user's own id, used to tell self from the
     * other attendee in every attendee callback.
     */
    public VideoCallObject meetingInfo;
    /**
     * Stays null when any meeting field is empty, since onCreate then builds no session.
     */
    public AudioVideoFacade audioVideo;

    /**
     * Ids of the currently bound tiles, or null when none is bound; set on tile add, cleared on
     * tile remove.
     */
    public Integer remoteTileId;
    public Integer localTileId;
    public boolean isLocalViewEnlarged;
    /**
     * X of the local view saved in onCreate, which the shrink animation moves the view back to.
     */
    public float originalLocalX;
    public boolean isMuted;
    public boolean isVideoOn;
    /**
     * Set by the first other attendee to join; it also picks the text shown when audio connects.
     */
    public boolean isAttendeeJoined;
    /**
     * Set when the other attendee leaves, so the tile removal that follows does not say the camera
     * was disabled.
     */
    public boolean attendeeLeft;
    public HashMap<Integer, View> viewCache;

    /**
     * Passed to the meeting session with logging switched off.
     */
    public final ConsoleLogger logger = new ConsoleLogger(LogLevel.OFF);

    public String logTag = "VideoConferenceActivity";
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    /**
     * Starts true, so the first toggle hides the drawer.
     */
    public boolean isBottomDrawerVisible = true;

    public final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};

    // Gives the coroutine bodies and the click listener access to the audio/video facade.
    public static final AudioVideoFacade audioVideoOf(VideoConferenceActivity activity) {
        return activity.audioVideo;
    }

    public static final void toggleBottomDrawer(VideoConferenceActivity activity) {
        // The flag flips first; the branch below animates toward its new value.
        activity.isBottomDrawerVisible = !activity.isBottomDrawerVisible;
        View bottomDrawer = activity.findCachedView(R.id.bottomDrawer);
        if (bottomDrawer != null) {
            boolean visible = activity.isBottomDrawerVisible;
            if (visible) {
                // Measures the drawer to learn its full height, then starts it at height 0 and
                // visible so the slide grows from nothing to that height.
                bottomDrawer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int measuredHeight = bottomDrawer.getMeasuredHeight();
                bottomDrawer.getLayoutParams().height = 0;
                bottomDrawer.setVisibility(View.VISIBLE);
                slideView(bottomDrawer, 0, measuredHeight);
            } else {
                // Hiding slides from the last measured height down to 0; the view stays VISIBLE
                // with zero height.
                slideView(bottomDrawer, bottomDrawer.getMeasuredHeight(), 0);
            }
        }
    }

    // Animates the view's height from currentHeight to newHeight.
    private static void slideView(final View view, int currentHeight, int newHeight) {
        // Runs for 500 ms; each frame writes the new height into the layout params and calls
        // requestLayout so the change is drawn.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(currentHeight, newHeight).setDuration(500);
        slideAnimator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.start();
    }

    /**
     * Treats null and "" the same, because intent extras and VideoCallObject fields may be either.
     */
    private static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findCachedView call, because the cache keeps what findViewById
        // returns.
        setContentView(R.layout.activity_video_conference);
        SurfaceView localVideoView = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        originalLocalX = localVideoView.getX();
        // The activity keeps a previous meetingInfo if the extra is missing.
        VideoCallObject videoCall = getIntent().getParcelableExtra("VIDEO_OBJECT_ARG");
        if (videoCall != null) {
            meetingInfo = videoCall;
        }
        final String titleText = getIntent().getStringExtra("TITLE_TEXT_ARG");
        final String subtitleText = getIntent().getStringExtra("SUBTITLE_TEXT_ARG");
        // An empty or missing title or subtitle hides its view instead of showing blank text.
        if (isNullOrEmpty(titleText)) {
            TextView titleView = (TextView) findCachedView(R.id.titleView);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        } else {
            TextView titleView = (TextView) findCachedView(R.id.titleView);
            if (titleView != null) {
                titleView.setText(titleText);
            }
        }
        if (isNullOrEmpty(subtitleText)) {
            TextView subtitleView = (TextView) findCachedView(R.id.subtitleView);
            if (subtitleView != null) {
                subtitleView.setVisibility(View.GONE);
            }
        } else {
            TextView subtitleView = (TextView) findCachedView(R.id.subtitleView);
            if (subtitleView != null) {
                subtitleView.setText(subtitleText);
            }
        }
        VideoCallObject info = meetingInfo;
        MeetingCredentials meetingData = null;
        // All eleven fields must be non-empty; if any one is null or "", no credentials are built
        // and no session starts.
        if (!isNullOrEmpty(info.meetingId) && !isNullOrEmpty(info.audioHostUrl) && !isNullOrEmpty(info.audioFallbackUrl)
                && !isNullOrEmpty(info.screenDataUrl) && !isNullOrEmpty(info.screenSharingUrl)
                && !isNullOrEmpty(info.screenViewingUrl) && !isNullOrEmpty(info.signalingUrl)
                && !isNullOrEmpty(info.turnControlUrl) && !isNullOrEmpty(info.externalUserId)
                && !isNullOrEmpty(info.attendeeId) && !isNullOrEmpty(info.joinToken)) {
            MediaPlacement mediaPlacement = new MediaPlacement(info.audioFallbackUrl, info.audioHostUrl,
                    info.signalingUrl, info.turnControlUrl);
            // The meeting id is used both as meeting id and as external meeting id, with a fixed
            // media region.
            Meeting meeting = new Meeting(info.meetingId, mediaPlacement, "us-east-1", info.meetingId);
            Attendee attendee = new Attendee(info.attendeeId, info.externalUserId, info.joinToken);
            meetingData = new MeetingCredentials(meeting, attendee);
        }
        if (meetingData != null) {
            MeetingSessionConfiguration configuration = new MeetingSessionConfiguration(
                    new CreateMeetingResponse(meetingData.getMeeting()), new CreateAttendeeResponse(meetingData.getAttendee()));
            Context applicationContext = getApplicationContext();
            audioVideo = new DefaultMeetingSession(configuration, logger, applicationContext)
                    .getAudioVideo();
            // Registers this activity as observer on each facet of the session. The end-call
            // button, or else onDestroy, unregisters the same observers.
            audioVideo.addAudioVideoObserver(this);
            audioVideo.addMetricsObserver(this);
            audioVideo.addRealtimeObserver(this);
            audioVideo.addVideoTileObserver(this);
            // Observers are already registered even if permission is missing; the session is then
            // not started and only a toast is shown.
            if (!hasVideoPermission()) {
                showToast("You did not grant video permission, Please go to Settings and change it");
            } else {
                audioVideo.start();
                audioVideo.startRemoteVideo();
                // isVideoOn starts false, so this call starts the local camera and sets the flag
                // to true.
                toggleVideo();
            }
        }
        ImageButton toggleVideoButton = (ImageButton) findCachedView(R.id.toggleVideoButton);
        if (toggleVideoButton != null) {
            // Each index matches a case in ControlClickListener: 0 video toggle, 1 camera switch,
            // 2 mute, 3 end call, 4 drawer toggle.
            toggleVideoButton.setOnClickListener(new ControlClickListener(0, this));
        }
        ImageButton switchCameraButton = (ImageButton) findCachedView(R.id.switchCameraButton);
        if (switchCameraButton != null) {
            switchCameraButton.setOnClickListener(new ControlClickListener(1, this));
        }
        ImageButton muteSoundButton = (ImageButton) findCachedView(R.id.muteSoundButton);
        if (muteSoundButton != null) {
            muteSoundButton.setOnClickListener(new ControlClickListener(2, this));
        }
        ImageButton endCalllButton = (ImageButton) findCachedView(R.id.endCalllButton);
        if (endCalllButton != null) {
            endCalllButton.setOnClickListener(new ControlClickListener(3, this));
        }
        SurfaceView remoteVideoView = (DefaultVideoRenderView) findCachedView(R.id.remoteVideoView);
        if (remoteVideoView != null) {
            remoteVideoView.setOnClickListener(new ControlClickListener(4, this));
        }
        // Double taps on the local view are detected here; the touch listener set below feeds its
        // events into this detector.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                final class DoubleTapCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                    @Override
                    public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                        // Each double tap first brings the drawer back if it was hidden, in both
                        // the enlarge and the shrink case.
                        if (!isBottomDrawerVisible) {
                            toggleBottomDrawer(VideoConferenceActivity.this);
                        }
                        // The assignment flips isLocalViewEnlarged and the branch tests the new
                        // value, so true means enlarge now.
                        if (isLocalViewEnlarged = !isLocalViewEnlarged) {
                            Display display = VideoConferenceActivity.this.getWindowManager().getDefaultDisplay();
                            final Point point = new Point();
                            display.getSize(point);
                            float halfWidth = point.x / 2f;
                            SurfaceView view = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
                            // With pivots at 0 the view grows right from its X, so half its scaled
                            // width is width × 1.25. Example: screen 1080 px wide, view 200 px:
                            // 540 − 250 = 290, and the 500 px wide view spans 290 to 790, centred
                            // at 540.
                            final float newTranslate = halfWidth - (view.getWidth() * 1.25f);
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), View.SCALE_X, 2.5f);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), View.SCALE_Y, 2.5f);
                            // Pivot at the top-left corner makes the 2.5× scale grow right and
                            // down instead of around the centre.
                            ObjectAnimator pivotX = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), "pivotX", 0.0f);
                            ObjectAnimator pivotY = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), "pivotY", 0.0f);
                            ObjectAnimator moveX = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), View.X, newTranslate);
                            final AnimatorSet objectAnimatorSet = new AnimatorSet();
                            objectAnimatorSet.playTogether(moveX, scaleX, pivotX, scaleY, pivotY);
                            objectAnimatorSet.start();
                            ImageView imageView = (ImageView) findCachedView(R.id.localViewEnlargedHud);
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Shrinking hides the enlarged HUD first; the pivots stay at 0, which
                            // makes no difference at scale 1.
                            ImageView imageView = (ImageView) findCachedView(R.id.localViewEnlargedHud);
                            if (imageView != null) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), View.SCALE_X, 1.0f);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), View.SCALE_Y, 1.0f);
                            // Returns the view to the X saved in onCreate.
                            ObjectAnimator moveX = ObjectAnimator.ofFloat(
                                    findCachedView(R.id.localVideoView), View.X, originalLocalX);
                            final AnimatorSet objectAnimatorSet = new AnimatorSet();
                            objectAnimatorSet.playTogether(moveX, scaleX, scaleY);
                            objectAnimatorSet.start();
                        }
                        return Unit.INSTANCE;
                    }
                }
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DoubleTapCoroutine());
                // Returning true tells the detector the double tap was consumed.
                return true;
            }
        });

        SurfaceView localVideoView1 = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        if (localVideoView1 != null) {
            localVideoView1.setClickable(true);
        }
        SurfaceView localVideoView2 = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        if (localVideoView2 != null) {
            // Touch events on the local view go to the gesture detector, which is how double taps
            // reach onDoubleTap.
            localVideoView2.setOnTouchListener(new VideoConferenceTouchListener(gestureDetector));
        }
        SurfaceView localVideoView3 = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        if (localVideoView3 != null) {
            // Puts the local view's surface above other non-overlay surfaces in the window, such
            // as the remote view, so the small local view stays visible over it.
            localVideoView3.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Called when an video tile gets added. For local and remote tiles.
     *
     * @param tileState: VideoTileState related information
     */
    @Override
    public void onVideoTileAdded(final VideoTileState tileState) {
        final class TileAddedCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
            @Override
            public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                // The tile id is saved so the end-call button and onDestroy can unbind it later.
                if (tileState.isLocalTile()) {
                    localTileId = tileState.getTileId();
                    AudioVideoFacade videoTileController = VideoConferenceActivity.audioVideoOf(VideoConferenceActivity.this);
                    DefaultVideoRenderView localVideoView = (DefaultVideoRenderView) VideoConferenceActivity.this.findCachedView(R.id.localVideoView);
                    videoTileController.bindVideoView(localVideoView, tileState.getTileId());
                } else {
                    // A remote tile means the attendee is present again, so the left flag and the
                    // info text are cleared before binding.
                    attendeeLeft = false;
                    updateInfoTextView("");
                    remoteTileId = tileState.getTileId();
                    AudioVideoFacade videoTileController = VideoConferenceActivity.audioVideoOf(VideoConferenceActivity.this);
                    DefaultVideoRenderView remoteVideoView = (DefaultVideoRenderView) VideoConferenceActivity.this.findCachedView(R.id.remoteVideoView);
                    videoTileController.bindVideoView(remoteVideoView, tileState.getTileId());
                }
                return Unit.INSTANCE;
            }
        }
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TileAddedCoroutine());
    }

    /**
     * Called when an video tile gets removed. For local and remote tiles.
     *
     * @param tileState: VideoTileState related information
     */
    @Override
    public void onVideoTileRemoved(final VideoTileState tileState) {
        final class TileRemovedCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
            @Override
            public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                // The id is read before the stored tile id is cleared.
                int id = tileState.getTileId();
                // Only a remote tile removed while the attendee is still in the call counts as a
                // disabled camera; after onAttendeesLeft has set attendeeLeft, no message is
                // shown.
                if (!(tileState.isLocalTile() || attendeeLeft)) {
                    updateInfoTextView("Attendee has disabled camera");
                }
                if (tileState.isLocalTile()) {
                    localTileId = null;
                } else {
                    remoteTileId = null;
                }
                VideoConferenceActivity.audioVideoOf(VideoConferenceActivity.this).unbindVideoView(id);
                return Unit.INSTANCE;
            }
        }
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TileRemovedCoroutine());
    }

    @Override
    public void onMetricsReceived(Map<ObservableMetric, ? extends Object> metrics) {
    }

    @Override
    public void onAudioSessionCancelledReconnect() {
    }

    @Override
    public void onVideoSessionStartedConnecting() {
    }

    @Override
    public void onAudioSessionStopped(MeetingSessionStatus sessionStatus) {
    }

    @Override
    public void onVideoSessionStopped(MeetingSessionStatus sessionStatus) {
    }

    @Override
    public void onVolumeChanged(VolumeUpdate[] volumeUpdates) {
    }

    /**
     * Called when a video session starts successfully.
     *
     * @param sessionStatus: Session Status information
     */
    @Override
    public void onVideoSessionStarted(MeetingSessionStatus sessionStatus) {
    }

    /**
     * Called when attendees leave the meeting.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void onAttendeesLeft(AttendeeInfo[] attendeeInfo) {
        for (AttendeeInfo attendee : attendeeInfo) {
            String attendeeId = attendee.getAttendeeId();
            // Any attendee whose id differs from this user's own counts as the other attendee.
            if (!Objects.equals(attendeeId, meetingInfo.attendeeId)) {
                // Set at once, not inside a coroutine, so a tile removal coroutine that runs later
                // already sees it.
                attendeeLeft = true;
                updateInfoTextView("Your attendee left the conference");
                final class AttendeeLeftCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                    @Override
                    public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.INVISIBLE);
                        }
                        return Unit.INSTANCE;
                    }
                }
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AttendeeLeftCoroutine());
            }
        }
    }

    /**
     * Called when attendees get unmuted.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void onAttendeesUnmuted(AttendeeInfo[] attendeeInfo) {
        for (AttendeeInfo attendee : attendeeInfo) {
            String attendeeId = attendee.getAttendeeId();
            // Only the other attendee's unmute hides the remote mute icon; this user's own unmute
            // is ignored here.
            if (!Objects.equals(attendeeId, meetingInfo.attendeeId)) {
                final class AttendeeUnmutedCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                    @Override
                    public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.INVISIBLE);
                        }
                        return Unit.INSTANCE;
                    }
                }
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AttendeeUnmutedCoroutine());
            }
        }
    }

    /**
     * Called when attendees get muted.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void onAttendeesMuted(AttendeeInfo[] attendeeInfo) {
        for (AttendeeInfo attendee : attendeeInfo) {
            String attendeeId = attendee.getAttendeeId();
            // Shows the remote mute icon when the other attendee mutes.
            if (!Objects.equals(attendeeId, meetingInfo.attendeeId)) {
                final class AttendeeMutedCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                    @Override
                    public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.VISIBLE);
                        }
                        return Unit.INSTANCE;
                    }
                }
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AttendeeMutedCoroutine());
            }
        }
    }

    /**
     * Called when attendees join the meeting.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void onAttendeesJoined(AttendeeInfo[] attendeeInfo) {
        for (AttendeeInfo attendee : attendeeInfo) {
            String attendeeId = attendee.getAttendeeId();
            // The isAttendeeJoined guard lets only the first other attendee to join clear the info
            // text and hide the mute icon.
            if (!Objects.equals(attendeeId, meetingInfo.attendeeId) && !isAttendeeJoined) {
                isAttendeeJoined = true;
                updateInfoTextView("");
                final class AttendeeJoinedCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                    @Override
                    public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.INVISIBLE);
                        }
                        return Unit.INSTANCE;
                    }
                }
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AttendeeJoinedCoroutine());
            }
        }
    }

    /**
     * @param reconnecting: Whether the client is reconnecting to the meeting or not
     */
    @Override
    public void onAudioSessionStartedConnecting(boolean reconnecting) {
        // The first connection shows nothing; only reconnects get a toast.
        if (reconnecting) {
            showToast("Connection quality has become poor. Reconnecting..");
        }
    }

    /**
     * Shows the connection state and routes audio to the built-in speaker once connected.
     *
     * @param isReconnecting: Specify if client is reconnecting to meeting or not
     */
    @Override
    public void onAudioSessionStarted(boolean isReconnecting) {
        if (isReconnecting) {
            updateInfoTextView("Reconnecting...");
        } else {
            // Before anyone else has joined the text asks to wait for the attendee; otherwise it
            // says audio is up and video is pending.
            if (!isAttendeeJoined) {
                updateInfoTextView("Waiting attendee to join...");
            } else {
                updateInfoTextView("Audio connected. Waiting video stream");
            }
            List<MediaDevice> mediaDevices = audioVideo.listAudioDevices();
            // Every built-in speaker in the list is chosen in turn, so with several the last one
            // wins; if none is listed, no device is chosen.
            for (MediaDevice mediaDevice : mediaDevices) {
                if (mediaDevice.getType() == MediaDeviceType.AUDIO_BUILTIN_SPEAKER) {
                    audioVideo.chooseAudioDevice(mediaDevice);
                }
            }
        }
    }

    @Override
    public void onConnectionBecamePoor() {
        showToast("Connection quality has become poor");
    }

    @Override
    public void onAudioSessionDropped() {
        showToast("audio got dropped due to poor network conditions. Reconnecting...");
    }

    @Override
    public void onConnectionRecovered() {
        showToast("Connection quality has recovered");
    }

    /**
     * @param tileState: VideoTileState that got paused.
     */
    @Override
    public void onVideoTilePaused(VideoTileState tileState) {
        if (tileState.getPauseState() == VideoPauseState.PausedForPoorConnection) {
            // Compares the tile's attendee with this user's id to say whose video was paused;
            // other pause states show nothing.
            showToast(Objects.equals(tileState.getAttendeeId(), meetingInfo.attendeeId) ? "Your video has been paused for poor network connection, video will automatically resume when connection improves" : "Your Attendee video has been paused for poor network connection, video will automatically resume when connection improves");
        }
    }

    @Override
    public void onVideoTileResumed(VideoTileState tileState) {
    }

    /**
     * Shows a toast when a connection turns poor, telling whether it is the local user's or the attendee's.
     */
    @Override
    public void onSignalStrengthChanged(SignalUpdate[] signalUpdates) {
        String message = "";
        // Each Low entry overwrites message, so the last one decides. Example: [other Low, self
        // Low] gives "You have a poor connection speed"; one callback shows at most one toast.
        for (SignalUpdate update : signalUpdates) {
            if (update.getSignalStrength() == SignalStrength.Low) {
                if (!Objects.equals(update.getAttendeeInfo().getAttendeeId(), meetingInfo.attendeeId)) {
                    message = "Your attendee has a poor connection speed";
                } else {
                    message = "You have a poor connection speed";
                }
            }
        }

        // An empty message means no Low entry was found, so no toast.
        if (message.length() > 0) {
            showToast(message);
        }
    }

    @Override
    public void onVideoTileSizeChanged(VideoTileState tileState) {
    }

    @Override
    public void onAttendeesDropped(AttendeeInfo[] attendeeInfo) {
    }

    /**
     * Returns false at the first permission not granted.
     * RECORD_AUDIO and MODIFY_AUDIO_SETTINGS are checked as well as the camera.
     */
    public final boolean hasVideoPermission() {
        String[] permissions = REQUIRED_PERMISSIONS;
        int length = permissions.length;
        int index = 0;
        // Checks the permissions in array order and stops at the first one not granted.
        while (index < length) {
            String permission = permissions[index];
            Context applicationContext = getApplicationContext();
            if (ContextCompat.checkSelfPermission(applicationContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            index++;
        }
        return true;
    }

    public final void showToast(final String message) {
        final class NotifyCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
            @Override
            public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                // Shown at the top of the screen for the short duration.
                Toast toast = Toast.makeText(VideoConferenceActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                return Unit.INSTANCE;
            }
        }
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NotifyCoroutine());
    }

    public final void toggleVideo() {
        // The session call runs at once; the icon and local view changes are posted to scope.
        if (isVideoOn) {
            audioVideo.stopLocalVideo();
            final class VideoOffCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                @Override
                public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                    ImageButton toggleVideoButton = (ImageButton) findCachedView(R.id.toggleVideoButton);
                    if (toggleVideoButton != null) {
                        toggleVideoButton.setImageResource(R.drawable.camera_off_v2);
                    }
                    SurfaceView localVideoView = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
                    if (localVideoView != null) {
                        localVideoView.setVisibility(View.INVISIBLE);
                    }
                    return Unit.INSTANCE;
                }
            }
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VideoOffCoroutine());
        } else if (!hasVideoPermission()) {
            showToast("You did not grant video permission, Please go to Settings and change it");
        } else {
            audioVideo.startLocalVideo();
            final class VideoOnCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
                @Override
                public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {
                    SurfaceView localVideoView = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
                    if (localVideoView != null) {
                        localVideoView.setVisibility(View.VISIBLE);
                    }
                    ImageButton toggleVideoButton = (ImageButton) findCachedView(R.id.toggleVideoButton);
                    if (toggleVideoButton != null) {
                        toggleVideoButton.setImageResource(R.drawable.camera_on_v2);
                    }
                    return Unit.INSTANCE;
                }
            }
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VideoOnCoroutine());
        }
        // The flag flips after whichever branch ran.
        isVideoOn = !isVideoOn;
    }

    public final void updateInfoTextView(final String text) {
        final class InfoTextCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
            @Override
            public final Object invoke(CoroutineScope receiverScope, Continuation<? super Unit> completion) {

                // Empty text means the attendee's video is present or expected, so the HUD and the
                // info text are hidden; callers pass "" for this.
                if (text.length() == 0) {
                    ImageView noRemoteHud = (ImageView) findCachedView(R.id.noRemoteHud);
                    if (noRemoteHud != null) {
                        noRemoteHud.setVisibility(View.INVISIBLE);
                    }
                    TextView infoTextView = (TextView) findCachedView(R.id.infoTextView);
                    if (infoTextView != null) {
                        infoTextView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Non-empty text shows the no-remote HUD and the text together.
                    ImageView noRemoteHud = (ImageView) findCachedView(R.id.noRemoteHud);
                    if (noRemoteHud != null) {
                        noRemoteHud.setVisibility(View.VISIBLE);
                    }
                    TextView infoTextView2 = (TextView) findCachedView(R.id.infoTextView);
                    if (infoTextView2 != null) {
                        infoTextView2.setText(text);
                    }
                    TextView infoTextView3 = (TextView) findCachedView(R.id.infoTextView);
                    if (infoTextView3 != null) {
                        infoTextView3.setVisibility(View.VISIBLE);
                    }
                }
                return Unit.INSTANCE;
            }
        }
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new InfoTextCoroutine());
    }

    public View findCachedView(int id) {
        // The cache is created on first use.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A lookup that finds nothing stores null, so the same id is searched again on the next
        // call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    // Back navigation is ignored; the call is left through the end-call button.
    @Override
    public void onBackPressed() {
    }

    /**
     * The screen can go without the end-call button, for example on rotation or when the system
     * finishes it. The session is then unbound, stopped and left as the end-call button leaves it,
     * and scope is cancelled, so the old session neither keeps running nor holds this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // audioVideo is null when onCreate built no session, and then there is nothing to unbind
        // or stop.
        if (audioVideo != null) {
            if (remoteTileId != null) {
                audioVideo.unbindVideoView(remoteTileId);
            }
            if (localTileId != null) {
                audioVideo.unbindVideoView(localTileId);
            }
            audioVideo.stop();
            audioVideo.removeAudioVideoObserver(this);
            audioVideo.removeMetricsObserver(this);
            audioVideo.removeRealtimeObserver(this);
            audioVideo.removeVideoTileObserver(this);
        }
        // Cancels coroutines still pending on scope so none touches views of the destroyed screen.
        CoroutineScopeKt.cancel(scope, null);
    }
}
