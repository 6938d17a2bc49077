/*
 * Fetches the meeting invite for the update passed in the fragment arguments. When the reply has a
 * body, the response goes to MeetingInfoLoadedRunnable on the UI thread. A 200 reply without a
 * body, or any thrown error, falls back to fragment.checkVideoConferenceStatus.
 */
package app.videocall.ui

import app.velrivo.async.NewUpdate
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import session.SessionStore
import retrofit2.HttpException
import shared.ProcedureApi

class GetMeetingInfoCoroutine(
    private val fragment: VideoCallReceivedFragment,
    private val procedureApi: ProcedureApi
) {
    suspend operator fun invoke() {
        try {
            var bearerToken = SessionStore.getToken()
            var response = procedureApi.getMeetingInvite(bearerToken, null as String?, fragment.arguments?.getParcelable<NewUpdate>("UPDATE_DETAILS_ARG")?.identityId).await()
            // An unsuccessful or non-200 reply simply returns, without the status check.
            if (response.isSuccessful && response.code() == 200) {
                if (response.body() != null) {
                    var activity = fragment.activity ?: return
                    activity.runOnUiThread(MeetingInfoLoadedRunnable(fragment, response))
                } else {
                    fragment.checkVideoConferenceStatus()
                    return
                }
            }
            return
        } catch (ignored: HttpException) {
            fragment.checkVideoConferenceStatus()
            return
        } catch (ignored: Throwable) {
            fragment.checkVideoConferenceStatus()
            return
        }
    }
}
