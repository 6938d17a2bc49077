/*
 * When run, shows a non-cancellable dialog with a title, a message and a single OK button. That
 * button runs OkDialogAction for the received-call fragment through ActionClickListener.
 */
package app.videocall.ui

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.errorui.ActionClickListener
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment

class ShowOkDialogRunnable(
    private val activity: FragmentActivity,
    private val message: String,
    private val okLabel: String,
    private val title: String,
    private val fragment: VideoCallReceivedFragment
) : Runnable {

    override fun run() {
        val okAction = OkDialogAction(fragment)
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
            .setCancelable(false)
            .setTitle(title)
            .setPositiveButton(okLabel, ActionClickListener(okAction))
        // The created dialog is held as a nullable Dialog and shown with a safe call.
        val dialog: Dialog? = builder.create()
        dialog?.show()
    }
}
