package app.velrivo.async

import android.view.View

/** Takes the clicks on an overlay so they do not reach the views under it. */
class OverlayClickListener : View.OnClickListener {
    /**
     * Setting the listener at all makes the overlay consume the tap.
     */
    override fun onClick(v: View?) {}
}
