package app.onboarding

import android.app.job.JobParameters
import android.content.ComponentCallbacks
import android.os.Parcelable
import app.utils.navigateSafe
import applications.ease.com.easereceiverapp.videoConference.onboarding.CameraPermissionFragment
import com.cyrilin.receiver.R
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

/**
 * Runs one of two unrelated actions picked by taskId; target and argument must match that branch
 * or the casts throw.
 */
class CameraPermissionTask(val target: ComponentCallbacks, val argument: Parcelable, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val fragment = target as CameraPermissionFragment
                val bundle = argument as android.os.Bundle
                val nav = fragment.navController
                if (nav != null) {
                    // Skipped without any error when the fragment has no NavController.
                    nav.navigateSafe(R.id.action_cameraPermission_to_microphonePermission, bundle)
                }
            }
            else -> {
                // Any taskId other than 0 lands here.
                JobInfoSchedulerService.a(target as JobInfoSchedulerService, argument as JobParameters)
            }
        }
    }
}
