package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.PlayVideoFrag
import bg.devlabs.fullscreenvideoview.FullscreenVideoView

/** Keeps PlayVideoFrag's fullscreen state and back control in step with the video view. */
class VideoViewListener(private val fragment: PlayVideoFrag) : FullscreenVideoView.OnFullscreenToggleListener {
    override fun onFullscreenToggled(isFullscreen: Boolean) {
        // Set before updateBackVisibility, so it sees the new state.
        fragment.isFullscreen = isFullscreen
        fragment.updateBackVisibility()
    }
}
