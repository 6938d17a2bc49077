/*
 * Shows the user-booted overlay and layout, ignoring the given context. The eject button
 * discharges with this update, and the overlay gets its own click listener.
 */
package app.velrivo.async

import android.content.Context
import android.view.View
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class ShowUserBootedLambda(
    private val fragment: UpdatesScreenFrag,
    private val update: NewUpdate?
) : (android.content.Context) -> Unit {
    override fun invoke(context: Context) {
        fragment.overlayUserBooted.visibility = View.VISIBLE
        fragment.userBootedLayout.visibility = View.VISIBLE
        fragment.userEjectedButton.setOnClickListener(UserEjectClickListener(fragment, update))
        fragment.overlayUserBooted.setOnClickListener(OverlayClickListener())
    }
}
