/*
 * Adapts a no-argument callback into a function of VideoCallsActivity that ignores the activity it
 * receives.
 */
package applications.ease.com.easereceiverapp.videoConference.videoCallsV2

internal class ActivityCallbackLambda(
    private val callback: () -> Unit
) : (VideoCallsActivity) -> Unit {
    override fun invoke(activity: VideoCallsActivity) {
        callback()
    }
}
