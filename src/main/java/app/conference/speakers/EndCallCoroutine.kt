/*
 * Declines the meeting, sending the update's identity id as the phone number, and then finishes
 * the call on the UI thread.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import app.velrivo.async.NewUpdate
import retrofit2.HttpException
import shared.ProcedureApi

internal suspend fun endCall(api: ProcedureApi, meetingId: String, update: NewUpdate?, activity: VideoCallsActivity) {
    try {
        val response =
            api.acceptVideoConference(
                meetingId = meetingId,
                isAccept = false,
                phoneNumber = update?.identityId,
            )?.await()

        // Any non-null response, successful or not, runs the success action. An HttpException runs
        // the failure action, and a null response does nothing.
        response?.let {
            activity.runOnUiThread { EndCallSuccessAction(activity)() }
        }
    } catch (e: HttpException) {
        activity.runOnUiThread { EndCallFailureAction(activity)() }
    }
}
