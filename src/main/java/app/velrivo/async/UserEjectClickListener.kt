/*
 * On any click, has the updates screen discharge with this update, which may be null, and exit.
 */
package app.velrivo.async

import android.view.View
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

class UserEjectClickListener(
    private val fragment: UpdatesScreenFrag,
    private val update: NewUpdate?
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.dischargeAndExit(update)
    }
}
