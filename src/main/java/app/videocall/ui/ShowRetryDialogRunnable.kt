/*
 * When run, shows a non-cancellable failure dialog. Its OK button runs RetryDialogOkAction and its
 * retry button runs RetryDialogRetryAction, both for the received-call fragment.
 */
package app.videocall.ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.errorui.DialogClickDelegate
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment

/**
 * The message and title are the texts the fragment chose for the failure.
 */
class ShowRetryDialogRunnable(
    private val activity: FragmentActivity,
    private val errorMessage: String,
    private val retryLabel: String,
    private val okLabel: String,
    private val errorTitle: String,
    private val fragment: VideoCallReceivedFragment,
    private val isCloudHibernation: Boolean
) : Runnable {

    override fun run() {
        // isCloudHibernation goes only to the retry action, so it can change what retrying does
        // but not the OK path.
        val retryFunction = RetryDialogRetryAction(fragment, isCloudHibernation)
        val okFunction = RetryDialogOkAction(fragment)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(errorMessage)
            .setCancelable(false)
            .setPositiveButton(okLabel, DialogClickDelegate(okFunction))
            .setNegativeButton(retryLabel, DialogClickDelegate(retryFunction))
        val dialog = builder.create()
        dialog.setTitle(errorTitle)
        dialog.show()
    }
}
