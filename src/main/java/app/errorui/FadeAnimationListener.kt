package app.errorui

import android.view.animation.Animation

/** Runs the callback of TextView.fadeIn once the fade has ended. */
class FadeAnimationListener(private val callback: (() -> Unit)?) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    /**
     * With a null callback the end of the fade does nothing.
     */
    override fun onAnimationEnd(animation: Animation?) {
        callback?.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
