/*
 * Picks the attendee with the highest score and, while holding the activity's roster mutex, makes
 * them the active speaker only after a pending switch has lasted at least one second. After the
 * lock it may start the activity's timeout.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.TimeUnit

internal suspend fun updateActiveSpeakerScore(activity: VideoCallsActivity, scores:Map<AttendeeInfo, Double>) {
    activity.rosterMutex.withLock {
        // An empty map gives a null entry, so the id and volume are null as well.
        val entry = scores.maxByOrNull { (_, doubleValue) -> doubleValue }
        val attendeeId: String? = entry?.key?.attendeeId
        val volume: Double? = entry?.value
        val attendeeIdChanged = !attendeeId.equals(activity.activeSpeakerId, ignoreCase = false)
        val isSwitchPending: Boolean = activity.activeSpeakerSwitchTime != null
        when {
            volume == 0.0 -> {
                // ignore
            }
            // The else branch records the switch time, and a later call with a different top
            // attendee commits it. toSeconds truncates: recorded at 0 ms, a call at 800 ms gives 0
            // and waits, and one at 1500 ms gives 1 and switches.
            attendeeIdChanged && isSwitchPending -> {
                val secondsSinceSwitched =
                    TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - activity.activeSpeakerSwitchTime!!)
                if (secondsSinceSwitched >= 1L) {
                    activity.activeSpeakerId = attendeeId
                    activity.activeSpeakerSwitchTime = null
                }
            }
            else -> {
                // start the switch delay
                activity.activeSpeakerSwitchTime = System.currentTimeMillis()
            }
        }
    }
    // A timeout starts only when there is no timer and no task and timeouts are enabled.
    if (activity.viewMode == 1) {
        val shouldStartTimeout: Boolean =
            activity.timeoutTimer == null
                    && activity.timeoutTask == null
                    && activity.isTimeoutEnabled()
        if (shouldStartTimeout) {
            activity.startTimeout()
        }
    }

}
