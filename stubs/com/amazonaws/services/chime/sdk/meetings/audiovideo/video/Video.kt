/*
 * Stands in for the Amazon Chime SDK's video tile types (not served by any registry). The render
 * view is a plain SurfaceView that remembers its scaling and mirroring; no frames are drawn.
 */
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

enum class VideoPauseState { Unpaused, PausedByUserRequest, PausedForPoorConnection }

enum class VideoScalingType { AspectFill, AspectFit }

data class VideoTileState(
    val tileId: Int,
    val attendeeId: String,
    val videoStreamContentWidth: Int,
    val videoStreamContentHeight: Int,
    val pauseState: VideoPauseState,
    val isLocalTile: Boolean
)

interface VideoTileObserver {
    fun onVideoTileAdded(tileState: VideoTileState)
    fun onVideoTileRemoved(tileState: VideoTileState)
    fun onVideoTilePaused(tileState: VideoTileState)
    fun onVideoTileResumed(tileState: VideoTileState)
    fun onVideoTileSizeChanged(tileState: VideoTileState)
}

interface VideoRenderView

open class DefaultVideoRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), VideoRenderView {
    var scalingType = VideoScalingType.AspectFill
        private set
    var isMirrored = false
        private set
    var isReleased = false
        private set

    fun setScalingType(type: VideoScalingType) { scalingType = type }
    fun setHardwareScaling(enabled: Boolean) {}
    fun setMirror(mirror: Boolean) { isMirrored = mirror }
    fun release() { isReleased = true }
}
