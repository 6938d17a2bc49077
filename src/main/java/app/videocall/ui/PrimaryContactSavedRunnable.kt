package app.videocall.ui

import applications.ease.com.easereceiverapp.videoConference.SelectVideoContactFragment

/** The main video contact is saved: back to the video settings or on to the updates. */
class PrimaryContactSavedRunnable(private val fragment: SelectVideoContactFragment, private val toVideoSettings: Boolean) : Runnable {
    override fun run() {
        // The progress is dismissed before navigating, so it never stays over the next screen.
        fragment.dismissProgress()
        if (toVideoSettings) fragment.navigateToVideoSettings() else fragment.navigateToUpdateScreen()
    }
}
