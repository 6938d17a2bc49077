package app.videocall.ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.errorui.DialogClickDelegate
import app.onboarding2.DialogClickDispatcher
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import kotlin.jvm.internal.Ref

class ShowDialogWithoutRetryRunnable(
    private val activity: FragmentActivity,
    private val errorMessage: Ref.ObjectRef<String>,
    private val retryLabel: String,
    private val okLabel: String,
    private val errorTitle: Ref.ObjectRef<String>,
    private val fragment: VideoCallReceivedFragment
) : Runnable {

    /**
     * The message and title are read from Ref holders only when run, so they reflect the latest
     * values at display time.
     */
    override fun run() {
        val errorText = errorMessage.element
        val title = errorTitle.element
        val retryAction = ErrorDialogRetryAction(fragment)
        val moveToForegroundAction = ErrorDialogOkAction(fragment)

        // Not cancellable: the user must press OK, which runs the foreground action, or retry.
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(errorText)
            .setCancelable(false)
            .setPositiveButton(okLabel, DialogClickDelegate(moveToForegroundAction))
            .setNegativeButton(retryLabel, DialogClickDispatcher(retryAction, 1))

        val dialog = builder.create()
        dialog.setTitle(title)
        dialog.show()
    }
}
