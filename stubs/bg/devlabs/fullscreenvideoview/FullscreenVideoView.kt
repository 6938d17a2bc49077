/*
 * Stands in for bg.devlabs.fullscreenvideoview.FullscreenVideoView (dev-labs-bg/fullscreen-video-view),
 * which no registry serves. A video view that plays a file, with a button that switches the
 * activity to fullscreen (landscape where allowed) and back. Only the members the app calls are here.
 */
package bg.devlabs.fullscreenvideoview

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.VideoView

class FullscreenVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Told each time fullscreen is entered or left. */
    interface OnFullscreenToggleListener {
        fun onFullscreenToggled(isFullscreen: Boolean)
    }

    val videoView = VideoView(context)
    val fullscreenButton = Button(context).apply { text = "[ ]" }
    var isAutoStartEnabled = false
    var isLandscapeEnabled = true
    var isFullscreen = false
        private set
    var fullscreenToggleListener: OnFullscreenToggleListener? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        fullscreenButton.setOnClickListener { toggleFullscreen() }
        videoView.setOnClickListener { if (videoView.isPlaying) videoView.pause() else videoView.start() }
    }

    fun setupMediaPlayer(path: String?) {
        videoView.setOnPreparedListener { if (isAutoStartEnabled) videoView.start() }
        videoView.setVideoPath(path)
    }

    fun pause() {
        videoView.pause()
    }

    /** Portrait video stays upright in fullscreen. */
    fun disableLandscape() {
        isLandscapeEnabled = false
    }

    fun toggleFullscreen() {
        isFullscreen = !isFullscreen
        (context as? Activity)?.let { activity ->
            activity.requestedOrientation =
                if (isFullscreen && isLandscapeEnabled) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity.window.decorView.systemUiVisibility =
                if (isFullscreen) View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                else View.SYSTEM_UI_FLAG_VISIBLE
        }
        fullscreenToggleListener?.onFullscreenToggled(isFullscreen)
    }
}

/** Sets up a FullscreenVideoView. */
class Builder(private val view: FullscreenVideoView) {
    fun autoStartEnabled(enabled: Boolean): Builder = apply { view.isAutoStartEnabled = enabled }

    fun fullscreenToggleListener(listener: FullscreenVideoView.OnFullscreenToggleListener): Builder =
        apply { view.fullscreenToggleListener = listener }
}
