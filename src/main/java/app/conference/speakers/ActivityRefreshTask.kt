package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityRefreshTask(val activity: VideoCallsActivity) : TimerTask() {
    override fun run() {
        // The value is read on the timer thread before the coroutine is launched, then handed to
        // it.
        val e_ = g6.d0_2.k()
        try {
            // The coroutine body works with the activity and the value fetched above
            GlobalScope.launch(block = ActivityRefreshCoroutine(activity, e_, null))
        } catch (ex: Exception) {
            // Failures to launch are passed on with a message and never rethrown, so the timer
            // keeps running.
            kotlin.jvm.internal.i_2.j(ex, "response failed ")
        }
    }
}
