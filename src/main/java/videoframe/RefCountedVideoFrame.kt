/*
 * Video frame holding size, rotation, an optional transform matrix and a type, whose retain and
 * release calls are forwarded to a RefCounter built around the release callback.
 */
package videoframe

import android.graphics.Matrix
import refcount.RefCounter

class RefCountedVideoFrame (override val width: Int, override val height: Int, val rotation: Int, val transformMatrix: Matrix?, val type: VideoFrameType,
                                 releaseCallback: Runnable) : VideoFrame {

    private val refCounter: RefCounter = RefCounter(releaseCallback)

    override fun retain() {
        refCounter.retain()
    }


    override fun release() {
        refCounter.release()
    }
}
