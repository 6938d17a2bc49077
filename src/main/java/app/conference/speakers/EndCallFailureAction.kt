/*
 * Finishes the call for one activity when ending it raised an HTTP error.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity

internal class EndCallFailureAction(private val activity : VideoCallsActivity) : Function0<Unit> {
   override fun invoke() {
       VideoCallsActivity.finishCall(activity)
   }
}
