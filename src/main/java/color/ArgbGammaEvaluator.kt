/*
 * Blends two packed ARGB colors for animations, doing the color channels in an approximate
 * linear-light space rather than directly on the stored values. evaluate unpacks each channel to a
 * 0..1 float. It raises red, green and blue to the power 2.2, interpolates all four channels by
 * fraction, then undoes the power and repacks. Alpha is never converted, so it blends linearly.
 */
package color

import android.animation.TypeEvaluator
import kotlin.math.pow
import kotlin.math.roundToInt

object ArgbGammaEvaluator : TypeEvaluator<Int> {

    override fun evaluate(
        fraction: Float,
        startValue: Int,
        endValue: Int
    ): Int {
        // Each channel is shifted down, masked to 8 bits and scaled, so 0xFF becomes 1.0 and 0x80
        // becomes about 0.502.
        var startA = ((startValue shr 24) and (255)) / 255F
        var startR = ((startValue shr 16) and (255)) / 255F
        var startG = ((startValue shr 8) and (255)) / 255F
        var startB = ((startValue) and (255)) / 255F

        var endR = ((endValue shr 16) and (255)) / 255F
        var endG = ((endValue shr 8) and (255)) / 255F
        var endB = ((endValue) and (255)) / 255F
        var endA = ((endValue shr 24) and (255)) / 255F

        // Convert from sRGB to linear
        endR = (endR.toDouble().pow(2.2)).toFloat()
        endG = (endG.toDouble().pow(2.2)).toFloat()
        endB = (endB.toDouble().pow(2.2)).toFloat()

        startR = (startR.toDouble().pow(2.2)).toFloat()
        startG = (startG.toDouble().pow(2.2)).toFloat()
        startB = (startB.toDouble().pow(2.2)).toFloat()

        // Blending happens on linear values. For black to white at fraction 0.5, red goes 0 and 1
        // to 0.5, then 0.5^(1/2.2) ≈ 0.7297, and ×255 rounds to 186 rather than 128.
        startA += fraction * (endA - startA)

        startR += fraction * (endR - startR)
        startG += fraction * (endG - startG)
        startB += fraction * (endB - startB)

        // Convert back to sRGB in the [0..255] range
        val gamConst = 1/2.2
        startA *= 255.0f
        startR = startR.toDouble().pow(gamConst).toFloat() * 255.0f
        startG = startG.toDouble().pow(gamConst).toFloat() * 255.0f
        startB = startB.toDouble().pow(gamConst).toFloat() * 255.0f

        // An alpha of 255 shifted left by 24 sets the sign bit, so opaque results are negative
        // Ints, as usual for ARGB.
        return (
                startA.roundToInt() shl 24 or
                        (startR.roundToInt() shl 16) or
                        (startG.roundToInt() shl 8) or
                        startB.roundToInt()
                )
    }
}
