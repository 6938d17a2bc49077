package conference

import android.content.Intent
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity

/** After a call with a pending update: opens the updates screen and closes the call screen. */
class StartScreenUpdatesCoroutine(private val activity: VideoCallsActivity, private val intent: Intent) {
    suspend fun run() {
        // The updates screen starts before this one finishes, so the task never empties.
        activity.startActivity(intent)
        activity.finish()
    }
}
