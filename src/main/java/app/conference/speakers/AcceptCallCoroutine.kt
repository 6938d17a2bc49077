/*
 * Sends an accept request for the meeting with the phone number stored under the "PH_NUMB"
 * preference, then waits for the reply.
 */
package app.conference.speakers

import common.ActivityRunnable
import preferences.AppPrefs
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import retrofit2.HttpException
import shared.ProcedureApi

internal suspend fun acceptCall(api: ProcedureApi, meetingId: String, activity: VideoCallsActivity) {
    try {
        val response =
            api.acceptVideoConference(
                meetingId = meetingId,
                isAccept = true,
                phoneNumber = AppPrefs.getString("PH_NUMB"),
            )?.await()

        // Only a successful response posts ActivityRunnable to the UI thread; a null or failed
        // response removes the activity's task instead.
        if (response?.isSuccessful == true)
            activity.runOnUiThread(ActivityRunnable(activity, 2))
        else
            activity.finishAndRemoveTask()

    } catch (e: HttpException) {
    }
}
