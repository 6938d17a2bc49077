/*
 * Dexter listener for a multi-permission request that calls proceedToUpdateScreen only when every
 * requested permission is granted.
 */
package app.onboarding

import applications.ease.com.easereceiverapp.videoConference.onboarding.MicrophonePermissionFragment
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/** Goes on to the updates screen once the microphone permissions are granted. */
class MicrophonePermissionListener(val fragment: MicrophonePermissionFragment) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        // A null report or any single denial fails this check and leaves the user on the screen.
        if (report?.areAllPermissionsGranted() == true) fragment.proceedToUpdateScreen()
    }

    /**
     * Continues straight to the system prompt instead of showing a rationale first.
     */
    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
        token?.continuePermissionRequest()
    }
}
