/*
 * Dismisses the activity's hud, if it is set, when this runnable runs.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity

internal class HudDismissRunnable(private val activity : VideoCallsActivity) : Runnable {
    override fun run() {
        activity.hud?.dismiss()
    }
}
