/*
 * Runnable that carries a navigation step out of the camera permission fragment: for task id 0 it
 * casts target to that fragment and argument to a Bundle, then moves to the microphone permission
 * screen with that bundle.
 */
package app.onboarding

import android.content.ComponentCallbacks
import android.os.Parcelable
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.videoConference.onboarding.CameraPermissionFragment
import com.cyrilin.receiver.R

class CameraPermissionTask(val target: ComponentCallbacks, val argument: Parcelable, val taskId: Int) : Runnable {
    override fun run() {
        // Any taskId other than 0 does nothing, and a missing navController also skips navigation.
        when (taskId) {
            0 -> {
                val fragment = target as CameraPermissionFragment
                val bundle = argument as android.os.Bundle
                val nav = fragment.navController
                if (nav != null) {
                    nav.navigateSafely(R.id.action_cameraPermission_to_microphonePermission, bundle)
                }
            }
        }
    }
}
