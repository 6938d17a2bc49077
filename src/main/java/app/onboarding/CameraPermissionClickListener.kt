/*
 * Handles a tap on the camera permission screen: when the camera permission is already granted, it
 * goes straight on through the fragment's forwardServerContacts; otherwise it asks for the
 * permission through Dexter, and a CameraPermissionTaskListener built on the same fragment handles
 * the answer.
 */
package app.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import applications.ease.com.easereceiverapp.videoConference.onboarding.CameraPermissionFragment
import com.karumi.dexter.Dexter

class CameraPermissionClickListener(val fragment: CameraPermissionFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.context
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            fragment.forwardServerContacts()
        } else {
            // With onSameThread, Dexter reports the answer to the listener on the thread that
            // called check, here the click thread.
            Dexter.withContext(fragment.context)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(CameraPermissionTaskListener(fragment))
                    .onSameThread()
                    .check()
        }
    }
}
