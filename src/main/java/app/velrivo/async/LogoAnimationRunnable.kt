/*
 * Shows one countdown frame per second. The frame index comes from owner.remaining clamped to
 * 0..59, and remaining is then incremented before the runnable reposts itself after 1000 ms. On
 * the last frame, or on any exception, it notifies the listener, ignoring the listener's errors,
 * and ends the countdown.
 */
package app.velrivo.async

import common.endCountdown

internal class LogoAnimationRunnable(private val owner: CountdownSwitcher) : Runnable {
    override fun run() {
        try {
            // Example: a remaining of 75 shows frame 59, which ends the countdown when frames
            // holds 60 images.
            var frame = owner.remaining
            if (frame >= 60)
                frame = 59
            else if (frame < 0)
                frame = 0
            val switcher = owner.imageSwitcher
            if (switcher != null) {
                switcher.setImageResource(owner.frames[frame])

            }
            owner.remaining++

            if (frame >= owner.frames.size - 1) {

                owner.listener?.let {
                    try {
                        owner.listener?.onCountdownFinished()
                    } catch (e: Exception) {
                    }
                }
                endCountdown(owner.context)
                return
            }
            // A null handler stops the loop without notifying the listener.
            val handler = owner.handler ?: return
            handler.postDelayed(this, 1000)
        } catch (e: Exception) {
            owner.listener?.let {
                try {
                    owner.listener?.onCountdownFinished()
                } catch (e: Exception) {
                }
            }
            endCountdown(owner.context)
        }
    }
}
