/*
 * Dexter listener for the single camera request. A grant calls the fragment's
 * forwardServerContacts, and a denial does nothing, so the screen stays.
 */
package app.onboarding

import applications.ease.com.easereceiverapp.videoConference.onboarding.CameraPermissionFragment
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

/** The camera was granted: on to the microphone; denied: the screen stays. */
class CameraPermissionTaskListener(private val fragment: CameraPermissionFragment) : PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse?) = fragment.forwardServerContacts()
    override fun onPermissionDenied(response: PermissionDeniedResponse?) {}
    /**
     * Dexter waits for this token to continue or cancel; continuing lets the system permission
     * dialog proceed without a custom rationale.
     */
    override fun onPermissionRationaleShouldBeShown(request: PermissionRequest?, token: PermissionToken?) {
        token?.continuePermissionRequest()
    }
}
