/*
 * Runnable that chooses its work by type: 0 dismisses the fragment's progress HUD, any other value
 * passes the target to SurfaceTextureHelper.g; a mismatched target throws ClassCastException.
 */
package videosettings

import applications.ease.com.easereceiverapp.videosettings.VideoSettingsFragment
import org.amazon.chime.webrtc.SurfaceTextureHelper

class DeferredAction(val target: Any, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                (target as VideoSettingsFragment).progressHud?.dismiss()
            }
            else -> SurfaceTextureHelper.g(target as SurfaceTextureHelper)
        }
    }
}
