package app.onboarding

import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

/**
 * Runnable that dismisses the fragment's progress HUD and does nothing when there is none.
 */
class HideProgressTask(val fragment: ConfirmVideoConferenceFragment) : Runnable {
    override fun run() {
        fragment.progressHud?.dismiss()
    }
}
