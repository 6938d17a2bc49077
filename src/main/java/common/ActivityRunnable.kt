package common

import app.conference.speakers.HudDismissRunnable
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity

/**
 * Call-screen steps run on the UI thread: kind 1 closes the screen, kind 2 (the call was
 * accepted) hides the progress and starts the meeting.
 */
class ActivityRunnable(private val activity: VideoCallsActivity, private val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 1 starts the meeting. The HUD is hidden first, directly on this
        // thread.
        when (kind) {
            1 -> activity.finish()
            else -> {
                HudDismissRunnable(activity).run()
                activity.startMeeting()
            }
        }
    }
}
