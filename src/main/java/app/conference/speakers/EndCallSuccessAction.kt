/*
 * Finishes the call for one activity once the end-call request got a response.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity

internal class EndCallSuccessAction(private val activity : VideoCallsActivity) : Function0<Unit> {
   override fun invoke() {
       VideoCallsActivity.finishCall(activity)
   }
}
