package applications.ease.com.easereceiverapp.videoConference.onboarding

import android.content.DialogInterface

/** Dialog button callback that hands over to the fragment. */
class ConfirmClickHandler(val fragment: ConfirmVideoConferenceFragment) : Function2<DialogInterface, Int, Unit> {
    /**
     * Ignores which button was pressed and the dialog itself; any click continues to the screen
     * after conference setup.
     */
    override fun invoke(dialog: DialogInterface, which: Int) = with(fragment) {
        navigateAfterConferenceSetup()
    }
}
