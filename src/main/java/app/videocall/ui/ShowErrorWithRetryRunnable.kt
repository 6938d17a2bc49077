/*
 * When run, builds and shows an error dialog for the received-call fragment. Its two buttons are
 * wired through DialogClickDelegate to ErrorDialogOkAction and ErrorDialogRetryAction.
 */
package app.videocall.ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.errorui.DialogClickDelegate
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment

class ShowErrorWithRetryRunnable(
    private val activity: FragmentActivity,
    private val errorMessage: String,
    private val retryLabel: String,
    private val okLabel: String,
    private val errorTitle: String,
    private val fragment: VideoCallReceivedFragment
) : Runnable {

    override fun run() {
        val retryAction = ErrorDialogRetryAction(fragment)
        val returnToUpdatesAction = ErrorDialogOkAction(fragment)

        // Not cancellable: the user must press OK, which returns to the updates screen, or retry.
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(okLabel, DialogClickDelegate(returnToUpdatesAction))
            .setNegativeButton(retryLabel, DialogClickDelegate(retryAction))

        val dialog = builder.create()
        // The title is set on the created dialog rather than on the builder, and this happens
        // before show is called.
        dialog.setTitle(errorTitle)
        dialog.show()
    }
}
