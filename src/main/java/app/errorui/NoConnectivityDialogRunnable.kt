/*
 * Shows a no-connectivity alert with the caller's title and message, and plays no sound. A retry
 * callback adds retry and skip buttons whose handlers are wrapped in DialogClickDelegate; without
 * one, only an OK button is offered.
 */
package app.errorui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

class NoConnectivityDialogRunnable(
    val onRetryCallback: (() -> Unit)?,
    val activity: FragmentActivity,
    val noConnectivityMessage: String,
    val skipButtonText: String,
    val retryButtonText: String,
    val noConnectivityTitle: String,
    val noConnectivityOkText: String
) : Runnable {

    override fun run() {
        if (onRetryCallback != null) {
            val builder = AlertDialog.Builder(activity)
            // Because setCancelable is false, back presses do not close the alert, and the user
            // has to pick a button.
            builder.setMessage(noConnectivityMessage)
                .setCancelable(false)
                .setPositiveButton(retryButtonText, DialogClickDelegate(DismissCallbackOnlyLambda(onRetryCallback)))
                .setNegativeButton(skipButtonText, DialogClickDelegate(DismissOnlyLambda))
            val dialog = builder.create()
            dialog.setTitle(noConnectivityTitle)
            dialog.show()
        } else {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(noConnectivityMessage)
                .setCancelable(false)
                .setPositiveButton(noConnectivityOkText, DismissDialogListener())
            val dialog = builder.create()
            dialog.setTitle(noConnectivityTitle)
            dialog.show()
        }
    }
}
