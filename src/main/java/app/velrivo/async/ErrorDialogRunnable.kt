/*
 * Builds and shows an error dialog for the updates screen, with its content chosen by the
 * exception type. Title and message arrive as mutable Ref holders. The connectivity branch
 * overwrites both with string resources, so anyone sharing those refs sees the new text, while the
 * other branch shows whatever they already hold. Each button wraps an action object built from the
 * fragment and/or the update.
 */
package app.velrivo.async

import androidx.appcompat.app.AlertDialog
import app.errorui.ActionClickListener
import app.errorui.DialogClickDelegate
import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import com.cyrilin.receiver.R
import kotlin.jvm.internal.Ref
import shared.ApiException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class ErrorDialogRunnable(
    private val exception: Exception?,
    private val errorTitle: Ref.ObjectRef<String?>,
    private val fragment: UpdatesScreenFrag,
    private val errorMsg: Ref.ObjectRef<String?>,
    private val retryButton: String?,
    private val update: NewUpdate?,
    private val okButton: String?
) : Runnable {
    override fun run() {
        val builder: AlertDialog.Builder
        val alertDialog: AlertDialog

        // SocketTimeoutException and InterruptedIOException are subclasses of IOException, so that
        // check alone covers them. A null exception matches nothing and gets the generic dialog.
        if (exception is SocketTimeoutException || exception is TimeoutException ||
            exception is InterruptedIOException || exception is IOException ||
            exception is ApiException
        ) {
            errorTitle.element = fragment.resources.getString(R.string.no_connectivity_detected_title)
            errorMsg.element = fragment.resources.getString(R.string.no_connectivity_detected_msg)
            val activity = fragment.activity
            // Without an activity no dialog is shown, though the refs were already overwritten.
            if (activity != null) {
                builder = AlertDialog.Builder(activity)
                // The dialog is not cancelable, so back or an outside touch cannot close it, and
                // retry is the only button.
                builder.setMessage(errorMsg.element)
                    .setCancelable(false)
                    .setTitle(errorTitle.element)
                    .setPositiveButton(retryButton, ActionClickListener(
                        DismissUpdatesDialog(fragment, update)
                    ))
                alertDialog = builder.create()
                alertDialog.show()
            }
        } else {
            val activity = fragment.activity
            if (activity != null) {
                builder = AlertDialog.Builder(activity)
                // OK clears the pending dialog for this update, and the negative slot carries
                // retry.
                builder.setMessage(errorMsg.element)
                    .setCancelable(false)
                    .setPositiveButton(okButton, DialogClickDelegate(
                        ClearPendingDialog(update)
                    ))
                    .setNegativeButton(retryButton, DialogClickDelegate(
                        RetryUpdatesDialog(fragment, update)
                    ))
                alertDialog = builder.create()
                alertDialog.setTitle(errorTitle.element)
                alertDialog.show()
            }
        }
    }
}
