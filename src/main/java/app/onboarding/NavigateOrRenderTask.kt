/*
 * Runnable that switches on taskId. For id 0 it treats target as the confirm video fragment and
 * argument as a Bundle, and navigates to the update screen when a navController exists. Any other
 * id casts target and argument to a VideoFileRenderer and a VideoFrame and passes them to
 * VideoFileRenderer.b.
 */
package app.onboarding

import app.utils.navigateSafe
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment
import com.cyrilin.receiver.R
import org.amazon.chime.webrtc.VideoFileRenderer
import org.amazon.chime.webrtc.VideoFrame

class NavigateOrRenderTask(val taskId: Int, val target: Any, val argument: Any) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val fragment = target as ConfirmVideoConferenceFragment
                val bundle = argument as android.os.Bundle
                val nav = fragment.navController
                if (nav != null) {
                    nav.navigateSafe(R.id.action_confirmVideo_to_UpdateScreen, bundle)
                }
            }
            else -> {
                VideoFileRenderer.b(target as VideoFileRenderer, argument as VideoFrame)
            }
        }
    }
}
