/*
 * When run, sends the received-call fragment's navigation controller to the update screen, doing
 * nothing if the fragment has no controller.
 */
package app.videocall.ui

import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import app.errorui.navigateSafely
import com.cyrilin.receiver.R

class NavigateToUpdateScreenRunnable(private val fragment: VideoCallReceivedFragment) : Runnable {

    override fun run() {
        val navController = fragment.navController
        if (navController != null) {
            navController.navigateSafely(R.id.action_receivedCall_to_updateScreen)
        }
    }
}
