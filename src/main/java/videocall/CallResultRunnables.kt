package videocall

import app.videocall.ui.VideoCallObject
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import retrofit2.Response

/**
 * The answer was sent: an accepted call goes on to load its meeting, a declined one back to the
 * updates screen; a failed answer checks whether the call is still there.
 */
class AcceptCallResultRunnable(
    private val accepted: Boolean,
    private val response: Response<VideoCallObject>?,
    private val fragment: VideoCallReceivedFragment
) : Runnable {
    override fun run() {
        when {
            // A null or failed response takes this branch, whatever accepted says.
            response?.isSuccessful != true -> fragment.checkVideoConferenceStatus()
            accepted -> VideoCallReceivedFragment.loadMeetingInfo(fragment)
            else -> VideoCallReceivedFragment.returnToUpdateScreen(fragment)
        }
    }
}

/** The call's status after a failure: the call can no longer be joined. */
class StatusResultRunnable(
    private val fragment: VideoCallReceivedFragment,
    private val response: Response<VideoCallObject>?
) : Runnable {
    override fun run() {
        // Every status result shows the call as unavailable, whatever the response holds.
        VideoCallReceivedFragment.showCallUnavailable(fragment)
    }
}
