package conference

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity

/** After the camera switched: redraws the local preview, mirrored only for the front camera. */
class SwitchCameraCoroutine(private val activity: VideoCallsActivity) {
    suspend fun run() {
        // true is passed on every switch, whichever camera is now active.
        activity.updateLocalTile(true)
    }
}
