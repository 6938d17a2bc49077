package app.contacts

import android.view.animation.Interpolator
import kotlin.math.cos
import kotlin.math.exp

/** The bounce of the SMS preview bubble: a damped oscillation that settles at full size. */
class DampedBounceInterpolator(private val amplitude: Double = 0.2, private val frequency: Double = 20.0) : Interpolator {
    /**
     * Starts at 0 and settles at 1; at time 1, exp(-5)·cos(20) is tiny, giving about 0.997.
     */
    override fun getInterpolation(time: Float): Float =
        (-1 * exp(-time / amplitude) * cos(frequency * time) + 1).toFloat()
}
