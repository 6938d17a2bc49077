/*
 * Supplies a ViewSwitcher with new ImageViews on the owner's context, each with a transparent
 * background.
 */
package app.velrivo.async

import android.view.View
import android.widget.ImageView
import android.widget.ViewSwitcher

class ImageViewFactory(private val owner: CountdownSwitcher) : ViewSwitcher.ViewFactory {
    override fun makeView(): View =
        ImageView(owner.context).apply { setBackgroundResource(android.R.color.transparent) }
}
