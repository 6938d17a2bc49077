/*
 * Turns meeting lifecycle events into timestamped reports. Each event is recorded in the shared
 * statistics history and handed to an optional callback. reportKind also notifies registered
 * subscribers. The same statsCollector instance both records history and supplies the summary
 * counters attached to the start outcome and end reports.
 */
package meeting.analytics

import app.meeting.callback.EventCallback
import app.meeting.event.EventData
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import java.util.Calendar
import logging.Logger
import meeting.utils.SubscriberNotifier

class MeetingEventRecorder(
    logger: Logger,
    config: MeetingSessionConfiguration,
    statsCollector: MeetingStatsCollector,
    private val callback: EventCallback?
) : MeetingEventReporter {
    private val subscribers: MutableSet<MeetingEventSubscriber> =
        mutableSetOf()

    /**
     * Held through the MeetingStats interface, so only its methods are used here.
     */
    private val stats: MeetingStats = statsCollector

    /**
     * Sends the callback a fresh map holding only the timestamp, then appends the source to the
     * history with that same timestamp.
     */
    override fun reportSource(source: EventSource) {
        val timeStamp = Calendar.getInstance().timeInMillis
        val details: MutableMap<DeviceInfoKey, Any> = mutableMapOf(
            Pair(DeviceInfoKey.timestampMs, timeStamp)
        )
        callback?.onEvent(EventData(source, details))
        stats.recordEvent(source, timeStamp)
    }

    override fun reportKind(kind: EventKind, details: MutableMap<DeviceInfoKey, Any>?) {
        val timeStamp = Calendar.getInstance().timeInMillis
        // Because this when is used as an expression, it must cover every EventKind, so adding a
        // kind requires a new mapping here.
        val source =
            when (kind) {
                EventKind.VideoInputFailed -> EventSource.videoInputFailed
                EventKind.MeetingStartRequested -> EventSource.meetingStartRequested
                EventKind.MeetingStartSucceeded -> EventSource.meetingStartSucceeded
                EventKind.MeetingStartFailed -> EventSource.meetingStartFailed
                EventKind.MeetingEnded -> EventSource.meetingEnded
                EventKind.MeetingFailed -> EventSource.meetingFailed
            }
        stats.recordEvent(source, timeStamp)
        // A map passed in by the caller is modified in place. Its timestamp entry is overwritten,
        // and the caller sees the added entries.
        val data = details ?: mutableMapOf()
        data[DeviceInfoKey.timestampMs] = timeStamp
        when (kind) {
            // Only start outcomes, endings and failures get the counters. putAll replaces any
            // caller entries with the same keys.
            EventKind.MeetingStartSucceeded,
            EventKind.MeetingStartFailed,
            EventKind.MeetingEnded,
            EventKind.MeetingFailed -> data.putAll(stats.statsMap())
            else -> {}
        }
        callback?.onEvent(EventData(kind, data))
        // Subscribers are told after the callback, and only from reportKind.
        SubscriberNotifier.notifySubscribers(subscribers) { it.onReport() }
    }
}
