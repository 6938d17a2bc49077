/*
 * Wraps VideoCallsActivity.finishCall for one activity as a no-argument function object.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity

internal class ActivityFinishAction(private val activity : VideoCallsActivity) : Function0<Unit> {
   override fun invoke() {
       VideoCallsActivity.finishCall(activity)
   }
}
