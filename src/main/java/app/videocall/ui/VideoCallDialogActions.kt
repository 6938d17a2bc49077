package app.videocall.ui

import android.content.DialogInterface
import app.contacts.callbacks.FragmentRunnable
import applications.ease.com.easereceiverapp.videoConference.VideoCallReceivedFragment
import retrofit2.Response

/** The meeting of the accepted call is loaded: opens the call screen with it. */
class MeetingInfoLoadedRunnable(private val fragment: VideoCallReceivedFragment, private val response: Response<VideoCallObject>) : Runnable {
    override fun run() {
        // An error response has no body: then nothing opens and no error is shown.
        val meeting = response.body() ?: return
        // Runs at once on the current thread, not posted.
        FragmentRunnable(fragment, meeting, 1).run()
    }
}

/** OK on "call unavailable": back to the updates screen. */
class OkDialogAction(private val fragment: VideoCallReceivedFragment) : (DialogInterface, Int) -> Unit {
    /**
     * This and the other two OK actions return to updates the same way; each belongs to its own
     * dialog.
     */
    override fun invoke(dialog: DialogInterface, which: Int) = VideoCallReceivedFragment.returnToUpdateScreen(fragment)
}

/** OK on a failed status check: back to the updates screen. */
class ErrorDialogOkAction(private val fragment: VideoCallReceivedFragment) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) = VideoCallReceivedFragment.returnToUpdateScreen(fragment)
}

/** Retry on a failed status check: checks the call's status again. */
class ErrorDialogRetryAction(private val fragment: VideoCallReceivedFragment) : (DialogInterface, Int) -> Unit {
    /**
     * Each press starts a new check; presses are not counted or limited.
     */
    override fun invoke(dialog: DialogInterface, which: Int) = fragment.checkVideoConferenceStatus()
}

/** OK on a failed answer: back to the updates screen. */
class RetryDialogOkAction(private val fragment: VideoCallReceivedFragment) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) = VideoCallReceivedFragment.returnToUpdateScreen(fragment)
}

/** Retry on a failed answer: sends the same answer again. */
class RetryDialogRetryAction(private val fragment: VideoCallReceivedFragment, private val accept: Boolean) : (DialogInterface, Int) -> Unit {
    /**
     * accept is fixed when the dialog is built, so a retry always repeats the original answer.
     */
    override fun invoke(dialog: DialogInterface, which: Int) = fragment.acceptCall(accept)
}
