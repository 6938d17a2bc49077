package app.velrivo.async

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageSwitcher
import com.cyrilin.receiver.R

/**
 * Counts the 60 seconds an update stays open, showing one frame a second in [imageSwitcher];
 * [remaining] is the frame reached, so a screen can carry it on. At the end [listener] is told.
 */
class CountdownSwitcher(activity: Activity, val imageSwitcher: ImageSwitcher?) {
    val context: Context = activity
    var listener: CountdownListener? = null
    var remaining: Int = 0
    var handler: Handler? = null
    /**
     * Frame i is the drawable countdown_00 to countdown_59. A missing drawable gives id 0.
     */
    val frames: IntArray = IntArray(60) { context.resources.getIdentifier("countdown_%02d".format(it), "drawable", context.packageName) }
    /**
     * A single ticker instance, so removeCallbacks in stop finds it.
     */
    private val ticker = LogoAnimationRunnable(this)

    fun start() {
        // Stopping first ensures only one ticker is ever posted.
        stop()
        // The main looper runs each tick on the UI thread.
        handler = Handler(Looper.getMainLooper()).also { it.post(ticker) }
    }

    fun stop() {
        handler?.removeCallbacks(ticker)
        handler = null
    }
}
