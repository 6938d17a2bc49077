/*
 * Shows a non-cancelable alert with the given title, message and button label. The button hands
 * off to WelcomeDialogAction for the fragment, so the user can leave only through it.
 */
package app.lannenex.tasks

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.errorui.DelegatingClickListener
import applications.ease.com.easereceiverapp.receiverqrimage.LanneNexFrag

/** The "ER assigned" dialog: its button opens the welcome dialog (WelcomeDialogAction). */
class DeferredUiRunnable(
    private val activity: Activity,
    private val message: String,
    private val buttonLabel: String,
    private val title: String,
    private val receiverFragment: LanneNexFrag
) : Runnable {
    /**
     * Each run builds a new dialog, so running this twice stacks two alerts.
     */
    override fun run() {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonLabel, DelegatingClickListener(WelcomeDialogAction(receiverFragment)))
            .show()
    }
}
