package com.cyrilin.receiver;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView;
import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.CreateAttendeeResponse;
import com.amazonaws.services.chime.sdk.meetings.session.CreateMeetingResponse;
import com.amazonaws.services.chime.sdk.meetings.session.DefaultMeetingSession;
import com.amazonaws.services.chime.sdk.meetings.session.MediaPlacement;
import com.amazonaws.services.chime.sdk.meetings.session.Meeting;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode;

import applications.ease.com.easereceiverapp.meeting.MeetingInfo;
import applications.ease.com.easereceiverapp.meeting.MeetingInfoValue;

import d.a.a.a.a.a.b.a.q_2;
import d.a.a.a.a.a.b.a.s_2;
import d.a.a.a.a.a.b.a.t_2;
import d.a.a.a.a.a.b.d_2;
import d.a.a.a.a.a.b.e;
import d.a.a.a.a.a.d.f;
import d.a.a.a.a.a.d.g_2;
import d.a.a.a.a.a.e.c;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import k.a.a.n_2;
import k.a.d0;

import m.b.c.h;

import t.k_2;
import t.o.b.p_2;
import t.o.c.i;

/**
 * Video call screen. It builds a meeting session from the MeetingInfo passed in the intent, shows
 * local and remote video tiles, and reacts to attendee, connection and tile events from the
 * session. Session callbacks can arrive off the main thread, so every view change is launched as a
 * coroutine on scope instead of touching views directly.
 */
public final class VideoConferenceActivity extends h implements c, e, s_2, d.a.a.a.a.a.b.n.a {

    public static final int DEFAULT_INDEX = 0;

    public MeetingInfo meetingInfo;
    public d_2 audioVideo;

    public Integer remoteTileId;
    public Integer localTileId;
    public boolean isLocalViewEnlarged;
    public float originalLocalX;
    public boolean isMuted;
    public boolean isVideoOn;
    public boolean isAttendeeJoined;
    public boolean attendeeLeft;
    /**
     * Filled lazily by findCachedView, keyed by view id. A lookup that returned null is cached
     * too, but it is looked up again on the next call.
     */
    public HashMap<Integer, View> viewCache;

    public final d.a.a.a.a.a.f.c.a logger = new d.a.a.a.a.a.f.c.a(d.a.a.a.a.a.f.c.b.OFF);

    public String logTag = "VideoConferenceActivity";
    /**
     * Coroutine scope that all UI updates below are launched on. Session callbacks never touch
     * views directly; they go through this scope.
     */
    public final d0 scope = d.e.b.a.d_2.a(n_2.b);
    public boolean isBottomDrawerVisible = true;

    public final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA",
            "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"};

    // Gives the coroutine bodies and the click listener access to the audio/video facade.
    public static final d_2 audioVideoOf(VideoConferenceActivity activity) {
        return activity.audioVideo;
    }

    /**
     * Flips isBottomDrawerVisible first, so the branch below acts on the new state. Showing
     * measures the drawer at its wrap-content height, sets its height to 0, then animates from 0
     * to that height. Hiding animates from the last measured height down to 0.
     */
    public static final void toggleBottomDrawer(VideoConferenceActivity activity) {
        activity.isBottomDrawerVisible = !activity.isBottomDrawerVisible;
        View bottomDrawer = (LinearLayout) activity.findCachedView(R.id.bottomDrawer);
        if (bottomDrawer != null) {
            boolean visible = activity.isBottomDrawerVisible;
            if (visible) {
                // Measuring is needed because a drawer that was collapsed to 0 has no useful
                // current height to animate towards.
                bottomDrawer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int measuredHeight = bottomDrawer.getMeasuredHeight();
                bottomDrawer.getLayoutParams().height = 0;
                bottomDrawer.setVisibility(View.VISIBLE);
                m.t.a.b(bottomDrawer, 0, measuredHeight);
            } else {
                m.t.a.b(bottomDrawer, bottomDrawer.getMeasuredHeight(), 0);
            }
        }
    }

    /**
     * Treats null and "" the same, because intent extras and MeetingInfo fields may be either.
     */
    private static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_conference);
        // Records the local view's starting X before any enlarge animation moves it. The
        // double-tap shrink animates back to this value.
        SurfaceView localVideoView = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        originalLocalX = localVideoView.getX();
        // If the extra is missing, meetingInfo stays unset and the field reads in the check below
        // will fail.
        MeetingInfo parcelable = (MeetingInfo) getIntent().getParcelableExtra("VIDEO_OBJECT_ARG");
        if (parcelable != null) {
            meetingInfo = parcelable;
        }
        final String titleText = getIntent().getStringExtra("TITLE_TEXT_ARG");
        final String subtitleText = getIntent().getStringExtra("SUBTITLE_TEXT_ARG");
        // A title or subtitle that is absent or empty hides its view entirely instead of showing
        // blank text.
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
        MeetingInfo info = meetingInfo;
        MeetingInfoValue meetingData = null;
        // All eleven meeting fields must be non-empty. If any one is missing, no session is
        // created, audioVideo stays null, and only the buttons are wired.
        if (!isNullOrEmpty(info.meetingId) && !isNullOrEmpty(info.audioHostUrl) && !isNullOrEmpty(info.audioFallbackUrl)
                && !isNullOrEmpty(info.screenDataUrl) && !isNullOrEmpty(info.screenSharingUrl)
                && !isNullOrEmpty(info.screenViewingUrl) && !isNullOrEmpty(info.signalingUrl)
                && !isNullOrEmpty(info.turnControlUrl) && !isNullOrEmpty(info.externalUserId)
                && !isNullOrEmpty(info.attendeeId) && !isNullOrEmpty(info.joinToken)) {
            MediaPlacement mediaPlacement = new MediaPlacement(info.audioFallbackUrl, info.audioHostUrl,
                    info.signalingUrl, info.turnControlUrl);
            // The meeting id is passed both as the meeting id and as the external meeting id, and
            // the media region is fixed.
            Meeting meeting = new Meeting(info.meetingId, mediaPlacement, "us-east-1", info.meetingId);
            Attendee attendee = new Attendee(info.attendeeId, info.externalUserId, info.joinToken);
            meetingData = new MeetingInfoValue(meeting, attendee);
        }
        if (meetingData != null) {
            MeetingSessionConfiguration configuration = new MeetingSessionConfiguration(
                    new CreateMeetingResponse(meetingData.meeting), new CreateAttendeeResponse(meetingData.attendee),
                    null, 4, null);
            Context applicationContext = getApplicationContext();
            audioVideo = new DefaultMeetingSession(configuration, logger, applicationContext, null, 8, null)
                    .getAudioVideo();
            // Registers this activity as observer on each facet of the session. The end-call
            // button unregisters the same observers before leaving.
            audioVideo.f(this);
            ((d.a.a.a.a.a.b.c) audioVideo).p(this);
            ((d.a.a.a.a.a.e.b) audioVideo).l(this);
            ((q_2) audioVideo).k(this);
            // Without camera, microphone and audio-settings permission, the session is never
            // started and only a toast is shown.
            if (!hasVideoPermission()) {
                showToast("You did not grant video permission, Please go to Settings and change it");
            } else {
                ((d.a.a.a.a.a.b.c) audioVideo).start();
                ((d.a.a.a.a.a.b.c) audioVideo).a();
                // isVideoOn starts false, so this first call turns the local camera on.
                toggleVideo();
            }
        }
        ImageButton toggleVideoButton = (ImageButton) findCachedView(R.id.toggleVideoButton);
        if (toggleVideoButton != null) {
            // The first argument selects the action in ControlClickListener: 0 video, 1 switch
            // camera, 2 mute, 3 end call, 4 remote tap toggles the drawer.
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
        // Double-tap on the local preview toggles it between a thumbnail and an enlarged view.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$onCreate$gestureDetector$1$onDoubleTap$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
                final class DoubleTapCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
                    public d0 receiverScope;

                    public DoubleTapCoroutine(t.m.d_2 completion) {
                        super(2, completion);
                    }

                    @Override
                    public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                        DoubleTapCoroutine coroutine = new DoubleTapCoroutine(completion);
                        coroutine.receiverScope = coroutineScope;
                        return coroutine.f(k_2.a);
                    }

                    @Override
                    public final Object f(Object result) {
                        d.e.b.a.d_2.P2(result);
                        // The drawer is made visible before resizing, so the controls are not left
                        // hidden while the view is enlarged.
                        if (!isBottomDrawerVisible) {
                            toggleBottomDrawer(VideoConferenceActivity.this);
                        }
                        // Assigns the flipped flag and branches on the new value; true means the
                        // view is enlarging now.
                        if (isLocalViewEnlarged = !isLocalViewEnlarged) {
                            Display display = VideoConferenceActivity.this.getWindowManager().getDefaultDisplay();
                            final Point point = new Point();
                            display.getSize(point);
                            // Positions the left edge so the view, 2.5 times wider, ends up
                            // centred on the screen. For example, screen 1080 and view 200: 540 -
                            // 250 = 290.
                            float halfWidth = point.x / 2f;
                            SurfaceView view = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
                            final float newTranslate = halfWidth - (view.getWidth() * 1.25f);
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.SCALE_X, 2.5f);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.SCALE_Y, 2.5f);
                            ObjectAnimator animator3 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.PIVOT_X, 0.0f);
                            ObjectAnimator animator4 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.PIVOT_Y, 0.0f);
                            ObjectAnimator animator5 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.X, newTranslate);
                            final AnimatorSet objectAnimatorSet = new AnimatorSet();
                            objectAnimatorSet.playTogether(animator5, animator1, animator3, animator2, animator4);
                            objectAnimatorSet.start();
                            ImageView imageView = (ImageView) findCachedView(R.id.localViewEnlargedHud);
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ImageView imageView = (ImageView) findCachedView(R.id.localViewEnlargedHud);
                            if (imageView != null) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.SCALE_X, 1.0f);
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.SCALE_Y, 1.0f);
                            ObjectAnimator animator3 = ObjectAnimator.ofFloat(
                                    (DefaultVideoRenderView) findCachedView(R.id.localVideoView), View.X, originalLocalX);
                            final AnimatorSet objectAnimatorSet = new AnimatorSet();
                            objectAnimatorSet.playTogether(animator3, animator1, animator2);
                            objectAnimatorSet.start();
                        }
                        return k_2.a;
                    }

                    @Override
                    public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                        DoubleTapCoroutine coroutine = new DoubleTapCoroutine(completion);
                        coroutine.receiverScope = (d0) value;
                        return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
                    }
                }
                // Every tap launches a new coroutine; tapping quickly can queue several toggles.
                d.e.b.a.d_2.v1(scope, null, null, new DoubleTapCoroutine(null), 3, null);
                return true;
            }
        });

        SurfaceView localVideoView1 = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        if (localVideoView1 != null) {
            localVideoView1.setClickable(true);
        }
        SurfaceView localVideoView2 = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        if (localVideoView2 != null) {
            localVideoView2.setOnTouchListener(new VideoConferenceTouchListener(gestureDetector));
        }
        SurfaceView localVideoView3 = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
        if (localVideoView3 != null) {
            localVideoView3.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Called when an video tile gets added. For local and remote tiles.
     *
     * @param tileState: VideoTileState related information
     */
    @Override
    public void w(final t_2 tileState) {
        @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$onVideoTileAdded$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
        final class TileAddedCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
            public d0 receiverScope;

            public TileAddedCoroutine(t.m.d_2 completion) {
                super(2, completion);
            }

            @Override
            public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                TileAddedCoroutine coroutine = new TileAddedCoroutine(completion);
                coroutine.receiverScope = coroutineScope;
                return coroutine.f(k_2.a);
            }

            @Override
            public final Object f(Object result) {
                d.e.b.a.d_2.P2(result);
                // The flag on tileState marks the local tile. The local tile is bound to the
                // preview; any other tile is treated as the single remote attendee.
                if (tileState.f) {
                    VideoConferenceActivity videoConferenceActivity = VideoConferenceActivity.this;
                    videoConferenceActivity.localTileId = new Integer(tileState.a_4);
                    q_2 videoTileController = VideoConferenceActivity.audioVideoOf(videoConferenceActivity);
                    DefaultVideoRenderView localVideoView = (DefaultVideoRenderView) VideoConferenceActivity.this.findCachedView(R.id.localVideoView);
                    videoTileController.e(localVideoView, tileState.a_4);
                } else {
                    VideoConferenceActivity videoConferenceActivity2 = VideoConferenceActivity.this;
                    // A remote tile appearing clears the "left" state and hides the info overlay.
                    videoConferenceActivity2.attendeeLeft = false;
                    videoConferenceActivity2.updateInfoTextView("");
                    VideoConferenceActivity videoConferenceActivity3 = VideoConferenceActivity.this;
                    // Only one remote tile id is kept, so a later remote tile replaces the earlier
                    // one.
                    videoConferenceActivity3.remoteTileId = new Integer(tileState.a_4);
                    q_2 videoTileController = VideoConferenceActivity.audioVideoOf(videoConferenceActivity3);
                    DefaultVideoRenderView remoteVideoView = (DefaultVideoRenderView) VideoConferenceActivity.this.findCachedView(R.id.remoteVideoView);
                    videoTileController.e(remoteVideoView, tileState.a_4);
                }
                return k_2.a;
            }

            @Override
            public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                TileAddedCoroutine coroutine = new TileAddedCoroutine(completion);
                coroutine.receiverScope = (d0) value;
                return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
            }
        }
        d.e.b.a.d_2.v1(scope, null, null, new TileAddedCoroutine(null), 3, null);
    }

    /**
     * Called when an video tile gets removed. For local and remote tiles.
     *
     * @param tileState: VideoTileState related information
     */
    @Override
    public void e(final t_2 tileState) {
        @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$onVideoTileRemoved$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
        final class TileRemovedCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
            public d0 receiverScope;

            public TileRemovedCoroutine(t.m.d_2 completion) {
                super(2, completion);
            }

            @Override
            public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                TileRemovedCoroutine coroutine = new TileRemovedCoroutine(completion);
                coroutine.receiverScope = coroutineScope;
                return coroutine.f(k_2.a);
            }

            @Override
            public final Object f(Object result) {
                d.e.b.a.d_2.P2(result);
                int id = tileState.a_4;
                // The message appears only for a remote tile that was removed while its attendee
                // is still present; the "left" message set earlier is kept.
                if (!(tileState.f || attendeeLeft)) {
                    updateInfoTextView("Attendee has disabled camera");
                }
                if (tileState.f) {
                    localTileId = null;
                } else {
                    remoteTileId = null;
                }
                // Unbinds the tile's render view by the id captured before the fields were
                // cleared.
                VideoConferenceActivity.audioVideoOf(VideoConferenceActivity.this).n(id);
                return k_2.a;
            }

            @Override
            public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                TileRemovedCoroutine coroutine = new TileRemovedCoroutine(completion);
                coroutine.receiverScope = (d0) value;
                return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
            }
        }
        d.e.b.a.d_2.v1(scope, null, null, new TileRemovedCoroutine(null), 3, null);
    }

    @Override
    public void f(Map<d.a.a.a.a.a.b.n.b, ? extends Object> metrics) {
        String message = "Media metrics received: " + metrics;
    }

    @Override
    public void g() {
    }

    @Override
    public void m() {
    }

    @Override
    public void u(MeetingSessionStatus sessionStatus) {
    }

    @Override
    public void x(MeetingSessionStatus sessionStatus) {
    }

    @Override
    public void v(d.a.a.a.a.a.b.k_2[] volumeUpdates) {
    }

    /**
     * Called when a video session starts successfully.
     *
     * @param sessionStatus: Session Status information
     */
    @Override
    public void l(MeetingSessionStatus sessionStatus) {
        // A view-only start returns early. Either way, the status text is built but never shown.
        if (sessionStatus.getStatusCode() == MeetingSessionStatusCode.VideoAtCapacityViewOnly) {
            return;
        }
        String statusCode = "onVideoSessionStarted " + sessionStatus.getStatusCode();
    }

    /**
     * Called when attendees leave the meeting.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void h(d.a.a.a.a.a.b.b[] attendeeInfo) {
        // Any attendee other than our own id counts as "your attendee", so one such entry is
        // enough to mark them as left.
        for (d.a.a.a.a.a.b.b attendee : attendeeInfo) {
            String attendeeId = attendee.a_4;
            // Compares ids with a null-safe equality, so a null id is never treated as our own
            // attendee.
            if (!i.a(attendeeId, meetingInfo.attendeeId)) {
                attendeeLeft = true;
                updateInfoTextView("Your attendee left the conference");
                @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$onAttendeesLeft$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
                final class AttendeeLeftCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
                    public d0 receiverScope;

                    public AttendeeLeftCoroutine(t.m.d_2 completion) {
                        super(2, completion);
                    }

                    @Override
                    public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                        AttendeeLeftCoroutine coroutine = new AttendeeLeftCoroutine(completion);
                        coroutine.receiverScope = coroutineScope;
                        return coroutine.f(k_2.a);
                    }

                    @Override
                    public final Object f(Object result) {
                        d.e.b.a.d_2.P2(result);
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.INVISIBLE);
                        }
                        return k_2.a;
                    }

                    @Override
                    public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                        AttendeeLeftCoroutine coroutine = new AttendeeLeftCoroutine(completion);
                        coroutine.receiverScope = (d0) value;
                        return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
                    }
                }
                d.e.b.a.d_2.v1(scope, null, null, new AttendeeLeftCoroutine(null), 3, null);
            }
        }
    }

    /**
     * Called when attendees get unmuted.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void i(d.a.a.a.a.a.b.b[] attendeeInfo) {
        for (d.a.a.a.a.a.b.b attendee : attendeeInfo) {
            String attendeeId = attendee.a_4;
            // The mute icon is changed only for remote attendees; our own mute state is shown on
            // the mute button.
            if (!i.a(attendeeId, meetingInfo.attendeeId)) {
                @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$onAttendeesUnmuted$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
                final class AttendeeUnmutedCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
                    public d0 receiverScope;

                    public AttendeeUnmutedCoroutine(t.m.d_2 completion) {
                        super(2, completion);
                    }

                    @Override
                    public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                        AttendeeUnmutedCoroutine coroutine = new AttendeeUnmutedCoroutine(completion);
                        coroutine.receiverScope = coroutineScope;
                        return coroutine.f(k_2.a);
                    }

                    @Override
                    public final Object f(Object result) {
                        d.e.b.a.d_2.P2(result);
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.INVISIBLE);
                        }
                        return k_2.a;
                    }

                    @Override
                    public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                        AttendeeUnmutedCoroutine coroutine = new AttendeeUnmutedCoroutine(completion);
                        coroutine.receiverScope = (d0) value;
                        return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
                    }
                }
                d.e.b.a.d_2.v1(scope, null, null, new AttendeeUnmutedCoroutine(null), 3, null);
            }
        }
    }

    /**
     * Called when attendees get muted.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void r(d.a.a.a.a.a.b.b[] attendeeInfo) {
        for (d.a.a.a.a.a.b.b attendee : attendeeInfo) {
            String attendeeId = attendee.a_4;
            if (!i.a(attendeeId, meetingInfo.attendeeId)) {
                @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$onAttendeesMuted$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
                final class AttendeeMutedCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
                    public d0 receiverScope;

                    public AttendeeMutedCoroutine(t.m.d_2 completion) {
                        super(2, completion);
                    }

                    @Override
                    public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                        AttendeeMutedCoroutine coroutine = new AttendeeMutedCoroutine(completion);
                        coroutine.receiverScope = coroutineScope;
                        return coroutine.f(k_2.a);
                    }

                    @Override
                    public final Object f(Object result) {
                        d.e.b.a.d_2.P2(result);
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.VISIBLE);
                        }
                        return k_2.a;
                    }

                    @Override
                    public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                        AttendeeMutedCoroutine coroutine = new AttendeeMutedCoroutine(completion);
                        coroutine.receiverScope = (d0) value;
                        return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
                    }
                }
                d.e.b.a.d_2.v1(scope, null, null, new AttendeeMutedCoroutine(null), 3, null);
            }
        }
    }

    /**
     * Called when attendees join the meeting.
     *
     * @param attendeeInfo: Attendee Information
     */
    @Override
    public void y(d.a.a.a.a.a.b.b[] attendeeInfo) {
        for (d.a.a.a.a.a.b.b attendee : attendeeInfo) {
            String attendeeId = attendee.a_4;
            // isAttendeeJoined is set only once and never reset here, so later joins do nothing.
            if (!i.a(attendeeId, meetingInfo.attendeeId) && !isAttendeeJoined) {
                isAttendeeJoined = true;
                updateInfoTextView("");
                @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$onAttendeesJoined$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
                final class AttendeeJoinedCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
                    public d0 receiverScope;

                    public AttendeeJoinedCoroutine(t.m.d_2 completion) {
                        super(2, completion);
                    }

                    @Override
                    public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                        AttendeeJoinedCoroutine coroutine = new AttendeeJoinedCoroutine(completion);
                        coroutine.receiverScope = coroutineScope;
                        return coroutine.f(k_2.a);
                    }

                    @Override
                    public final Object f(Object result) {
                        d.e.b.a.d_2.P2(result);
                        ImageView muteRemoteImage = (ImageView) findCachedView(R.id.muteRemoteImage);
                        if (muteRemoteImage != null) {
                            muteRemoteImage.setVisibility(View.INVISIBLE);
                        }
                        return k_2.a;
                    }

                    @Override
                    public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                        AttendeeJoinedCoroutine coroutine = new AttendeeJoinedCoroutine(completion);
                        coroutine.receiverScope = (d0) value;
                        return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
                    }
                }
                d.e.b.a.d_2.v1(scope, null, null, new AttendeeJoinedCoroutine(null), 3, null);
            }
        }
    }

    /**
     * @param isPoor: Whether current connection health is poor or not
     */
    @Override
    public void j(boolean isPoor) {
        if (isPoor) {
            showToast("Connection quality has become poor. Reconnecting..");
        }
    }

    /**
     * Shows the connection state and routes audio to the built-in speaker once connected.
     *
     * @param isReconnecting: Specify if client is reconnecting to meeting or not
     */
    @Override
    public void o(boolean isReconnecting) {
        if (isReconnecting) {
            updateInfoTextView("Reconnecting...");
        } else {
            if (!isAttendeeJoined) {
                updateInfoTextView("Waiting attendee to join...");
            } else {
                updateInfoTextView("Audio connected. Waiting video stream");
            }
            // Once connected and not reconnecting, every listed device of the built-in speaker
            // type is chosen in turn, so the last one in the list wins.
            d.a.a.a.a.a.d.e device = audioVideo;
            List<f> mediaDevices = device.o();
            for (f mediaDevice : mediaDevices) {
                if (mediaDevice.b == g_2.AUDIO_BUILTIN_SPEAKER) {
                    ((d.a.a.a.a.a.d.e) audioVideo).i(mediaDevice);
                }
            }
        }
    }

    @Override
    public void p() {
        showToast("Connection quality has become poor");
    }

    @Override
    public void n() {
        showToast("audio got dropped due to poor network conditions. Reconnecting...");
    }

    @Override
    public void t() {
        showToast("Connection quality has recovered");
    }

    /**
     * @param tileState: VideoTileState that got paused.
     */
    @Override
    public void z(t_2 tileState) {
        if (tileState.e_3 == d.a.a.a.a.a.b.a.i.PausedForPoorConnection) {
            // The sender is worked out by comparing the tile's attendee id with our own.
            showToast(i.a(tileState.b, meetingInfo.attendeeId) ? "Your video has been paused for poor network connection, video will automatically resume when connection improves" : "Your Attendee video has been paused for poor network connection, video will automatically resume when connection improves");
        }
    }

    @Override
    public void d(t_2 tileState) {
    }

    /**
     * Shows a toast when a connection turns poor, telling whether it is the local user's or the attendee's.
     */
    @Override
    public void q(d.a.a.a.a.a.b.i[] signalUpdates) {
        // Only the last low-signal entry decides the message. An empty array, or no low entries,
        // shows nothing.
        String message = "";
        for (d.a.a.a.a.a.b.i update : signalUpdates) {
            if (update.b == d.a.a.a.a.a.b.h.Low) {
                if (!i.a(update.a_4.a_4, meetingInfo.attendeeId)) {
                    message = "Your attendee has a poor connection speed";
                } else {
                    message = "You have a poor connection speed";
                }
            }
        }

        if (message.length() > 0) {
            showToast(message);
        }
    }

    @Override
    public void c(t_2 tileState) {
    }

    @Override
    public void k(d.a.a.a.a.a.b.b[] attendeeInfo) {
    }

    /**
     * Returns false at the first permission not granted; a return value of 0 means granted.
     * RECORD_AUDIO and MODIFY_AUDIO_SETTINGS are checked as well as the camera.
     */
    public final boolean hasVideoPermission() {
        String[] permissions = REQUIRED_PERMISSIONS;
        int length = permissions.length;
        int index = 0;
        while (index < length) {
            String permission = permissions[index];
            Context applicationContext = getApplicationContext();
            if (m.h.c.a.a(applicationContext, permission) != 0) {
                return false;
            }
            index++;
        }
        return true;
    }

    /**
     * Can be called from any thread; the toast is posted through scope and shown at the top of the
     * screen.
     */
    public final void showToast(final String message) {
        @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$notify$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
        final class NotifyCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
            public d0 receiverScope;

            public NotifyCoroutine(t.m.d_2 completion) {
                super(2, completion);
            }

            @Override
            public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                NotifyCoroutine coroutine = new NotifyCoroutine(completion);
                coroutine.receiverScope = coroutineScope;
                return coroutine.f(k_2.a);
            }

            @Override
            public final Object f(Object result) {
                d.e.b.a.d_2.P2(result);
                Toast toast = Toast.makeText(VideoConferenceActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                return k_2.a;
            }

            @Override
            public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                NotifyCoroutine coroutine = new NotifyCoroutine(completion);
                coroutine.receiverScope = (d0) value;
                return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
            }
        }
        d.e.b.a.d_2.v1(scope, null, null, new NotifyCoroutine(null), 3, null);
    }

    /**
     * isVideoOn flips even when permission is missing and the camera was not started. The next tap
     * then takes the "turn off" branch.
     */
    public final void toggleVideo() {
        if (isVideoOn) {
            ((d.a.a.a.a.a.b.c) audioVideo).c();
            @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$toggleVideo$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
            final class VideoOffCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
                public d0 receiverScope;

                public VideoOffCoroutine(t.m.d_2 completion) {
                    super(2, completion);
                }

                @Override
                public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                    VideoOffCoroutine coroutine = new VideoOffCoroutine(completion);
                    coroutine.receiverScope = coroutineScope;
                    return coroutine.f(k_2.a);
                }

                @Override
                public final Object f(Object result) {
                    d.e.b.a.d_2.P2(result);
                    ImageButton toggleVideoButton = (ImageButton) findCachedView(R.id.toggleVideoButton);
                    if (toggleVideoButton != null) {
                        toggleVideoButton.setImageResource(R.drawable.camera_off_v2);
                    }
                    SurfaceView localVideoView = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
                    if (localVideoView != null) {
                        localVideoView.setVisibility(View.INVISIBLE);
                    }
                    return k_2.a;
                }

                @Override
                public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                    VideoOffCoroutine coroutine = new VideoOffCoroutine(completion);
                    coroutine.receiverScope = (d0) value;
                    return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
                }
            }
            d.e.b.a.d_2.v1(scope, null, null, new VideoOffCoroutine(null), 3, null);
        } else if (!hasVideoPermission()) {
            showToast("You did not grant video permission, Please go to Settings and change it");
        } else {
            ((d.a.a.a.a.a.b.c) audioVideo).d();
            @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$toggleVideo$2", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
            final class VideoOnCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
                public d0 receiverScope;

                public VideoOnCoroutine(t.m.d_2 completion) {
                    super(2, completion);
                }

                @Override
                public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                    VideoOnCoroutine coroutine = new VideoOnCoroutine(completion);
                    coroutine.receiverScope = coroutineScope;
                    return coroutine.f(k_2.a);
                }

                @Override
                public final Object f(Object result) {
                    d.e.b.a.d_2.P2(result);
                    SurfaceView localVideoView = (DefaultVideoRenderView) findCachedView(R.id.localVideoView);
                    if (localVideoView != null) {
                        localVideoView.setVisibility(View.VISIBLE);
                    }
                    ImageButton toggleVideoButton = (ImageButton) findCachedView(R.id.toggleVideoButton);
                    if (toggleVideoButton != null) {
                        toggleVideoButton.setImageResource(R.drawable.camera_on_v2);
                    }
                    return k_2.a;
                }

                @Override
                public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                    VideoOnCoroutine coroutine = new VideoOnCoroutine(completion);
                    coroutine.receiverScope = (d0) value;
                    return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
                }
            }
            d.e.b.a.d_2.v1(scope, null, null, new VideoOnCoroutine(null), 3, null);
        }
        isVideoOn = !isVideoOn;
    }

    /**
     * An empty text hides both the info text and the no-remote image. Any other text shows both.
     * Passing null will fail at the length check.
     */
    public final void updateInfoTextView(final String text) {
        @t.m.j.a.e(c = "com.cyrilin.receiver.VideoConferenceActivity$updateInfoTextView$1", f = "VideoConferenceActivity.kt", l = {}, m = "invokeSuspend")
        final class InfoTextCoroutine extends t.m.j.a.h implements p_2<d0, t.m.d_2<? super k_2>, Object> {
            public d0 receiverScope;

            public InfoTextCoroutine(t.m.d_2 completion) {
                super(2, completion);
            }

            @Override
            public final Object c(d0 coroutineScope, t.m.d_2<? super k_2> completion) {
                InfoTextCoroutine coroutine = new InfoTextCoroutine(completion);
                coroutine.receiverScope = coroutineScope;
                return coroutine.f(k_2.a);
            }

            @Override
            public final Object f(Object result) {
                d.e.b.a.d_2.P2(result);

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
                return k_2.a;
            }

            @Override
            public final t.m.d_2<k_2> e(Object value, t.m.d_2<?> completion) {
                InfoTextCoroutine coroutine = new InfoTextCoroutine(completion);
                coroutine.receiverScope = (d0) value;
                return (t.m.d_2<k_2>) (t.m.d_2) coroutine;
            }
        }
        d.e.b.a.d_2.v1(scope, null, null, new InfoTextCoroutine(null), 3, null);
    }

    /**
     * Used instead of findViewById everywhere, so views are looked up once per id.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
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
}
