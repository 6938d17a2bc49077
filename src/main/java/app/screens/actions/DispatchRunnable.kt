/*
 * Applies a UI change chosen by kind to a target that is typed as Any and cast in each branch.
 * Kind 0 shows SelectContentFrag's progress HUD. Kind 1 dismisses the registration confirmation
 * HUD and shows the cancelable no-connectivity alert. Any other kind dismisses UpdatesScreenFrag's
 * HUD if it exists. A target of the wrong type for its kind throws ClassCastException.
 */
package app.screens.actions

import android.app.Activity
import androidx.appcompat.app.AlertDialog

import applications.ease.com.easereceiverapp.contentscreen.SelectContentFrag
import applications.ease.com.easereceiverapp.registeruser.ConfirmationRegistrationFrag
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag

import app.errorui.DismissDialogListener

import com.cyrilin.receiver.R

class DispatchRunnable(
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val frag = target as SelectContentFrag
                // The non-null assertion throws if the HUD has not been created, unlike the safe
                // call in the else branch.
                frag.progressHud!!.show()
            }
            1 -> {
                val frag = target as ConfirmationRegistrationFrag
                frag.dismissHud()
                val title = frag.resources.getString(R.string.no_connectivity_detected_title)
                val msg = frag.resources.getString(R.string.no_connectivity_detected_msg)
                val ok = frag.resources.getString(R.string.no_connectivity_detected_ok)
                val activity = frag.activity as Activity
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton(ok, DismissDialogListener())
                val alert = builder.create()
                alert.setTitle(title)
                alert.show()
            }
            else -> {
                val frag = target as UpdatesScreenFrag
                frag.progressHud?.dismiss()
            }
        }
    }
}
