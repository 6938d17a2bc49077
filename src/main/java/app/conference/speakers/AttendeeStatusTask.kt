/*
 * Runs as an Anko background block. It copies each status's phone number to its attendee, then
 * schedules ActivityRefreshTask after the activity's refresh delay while display names are still
 * missing.
 */
package app.conference.speakers

import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.CallStatus
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import org.jetbrains.anko.AnkoAsyncContext
import java.util.Timer

internal class AttendeeStatusTask(private val activity : VideoCallsActivity,private val statuses : ArrayList<CallStatus>) : Function1<AnkoAsyncContext<*>,Unit> {
    override fun invoke(asyncScope: AnkoAsyncContext<*>) {
        for (item in statuses) {
            // Statuses without either an attendee id or a phone number are skipped.
            item.attendeeId?.let { attendeeId ->
                item.phoneNumber?.let { phoneNumber ->
                    activity.updateAttendeePhoneNumber(attendeeId,phoneNumber)
                }
            } ?: continue
        }

        // schedule delayed re-check if some name still missing
        val needsReload =
            activity.speakerState?.attendees?.filter { it.displayName.isEmpty() }
                ?.isNotEmpty() != false
                    || activity.speakerState?.activeSpeaker?.displayName.isNullOrEmpty()

        // A null attendee list also counts as needing a reload, since null != false is true, and
        // so does an empty active speaker name.
        if (needsReload && activity.isRefreshStopped.not()) {
            val timer = Timer()
            timer.schedule(ActivityRefreshTask(activity),activity.refreshDelay)
        }
    }


}
