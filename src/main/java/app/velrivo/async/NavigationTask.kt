/*
 * Runnable that performs one of two actions picked by an integer type. Each branch casts its
 * operands to the classes it expects, so a wrong pairing throws ClassCastException when run.
 */
package app.velrivo.async

import android.os.Bundle
import android.opengl.EGLContext
import app.errorui.navigateSafely
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import com.cyrilin.receiver.R
import com.xodee.client.video.VideoSourceAdapter

// type 0 opens the received video call screen; any other type hands an EGL context to the video source.
class NavigationTask(
    val type: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val frag = target as UpdatesScreenFrag
                val bundle = argument as Bundle
                val controller = frag.navController
                // A null nav controller skips navigation silently.
                if (controller != null) {
                    controller.navigateSafely(R.id.action_updatesScreenFrag_to_receivedVideoCall, bundle)
                }
            }
            else -> {
                val videoSource = target as VideoSourceAdapter
                // This is android.opengl.EGLContext, and the cast fails for an EGL context of
                // another type.
                val eglContext = argument as EGLContext
                VideoSourceAdapter.b(videoSource, eglContext)
            }
        }
    }
}
