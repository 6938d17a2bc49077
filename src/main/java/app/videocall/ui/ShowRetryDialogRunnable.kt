package app.videocall.ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.errorui.DialogClickDelegate
import app.onboarding2.DialogClickDispatcher
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import kotlin.jvm.internal.Ref

/**
 * The message and title are read from Ref holders when the dialog is shown, not when this runnable
 * is created, so later changes to them are picked up.
 */
class ShowRetryDialogRunnable(
    private val activity: FragmentActivity,
    private val errorMessage: Ref.ObjectRef<String>,
    private val retryLabel: String,
    private val okLabel: String,
    private val errorTitle: Ref.ObjectRef<String>,
    private val fragment: VideoCallReceivedFragment,
    private val isCloudHibernation: Boolean
) : Runnable {

    override fun run() {
        val retryFunction = RetryDialogRetryAction(fragment, isCloudHibernation)
        val okFunction = RetryDialogOkAction(fragment)
        // The dialog cannot be cancelled, so the user must choose OK or retry; retry is passed the
        // cloud hibernation flag.
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(errorMessage.element)
            .setCancelable(false)
            .setPositiveButton(okLabel, DialogClickDelegate(okFunction))
            .setNegativeButton(retryLabel, DialogClickDispatcher(retryFunction, 1))
        val dialog = builder.create()
        dialog.setTitle(errorTitle.element)
        dialog.show()
    }
}
