/*
 * Keeps running counters and a history of events for one meeting, and summarizes them as a map.
 * Callers bump counters while the meeting runs, call markStartTime to begin timing, and read
 * statsMap for reports. reset clears the counters and the start time but leaves events untouched,
 * so history keeps accumulating across resets.
 */
package meeting.analytics

import java.util.Calendar
import logging.Logger

class MeetingStatsCollector(
    logger: Logger
): MeetingStats {
    /**
     * Zero means the meeting was never started. statsMap treats it as no duration.
     */
    private var meetingStartTimeMs: Long = 0
    private var retryCount = 0
    private var poorConnectionCount = 0
    private var maxVideoTileCount = 0

    val events = arrayListOf<MeetingHistoryEvent>()

    override fun incrementRetryCount() {
        retryCount++
    }

    override fun incrementPoorConnectionCount() {
        poorConnectionCount++
    }

    override fun updateMaxVideoTileCount(count: Int) {
        // Keeps the largest count seen. With a current value of 3, passing 2 leaves 3 and passing
        // 5 gives 5.
        maxVideoTileCount = if (count < maxVideoTileCount) maxVideoTileCount else count
    }

    override fun markStartTime() {
        meetingStartTimeMs = Calendar.getInstance().timeInMillis
    }

    override fun recordEvent(source: EventSource, timestamp: Long) {
        events.add(MeetingHistoryEvent(source, timestamp))
    }

    override fun statsMap(): LinkedHashMap<DeviceInfoKey, Any> {
        // Measured up to the moment of the call. With a start at 1000 ms and a call at 4000 ms,
        // the duration is 3000.
        val duration =
            if (meetingStartTimeMs == 0L) 0L
            else Calendar.getInstance().timeInMillis - meetingStartTimeMs

        // A linked map keeps this key order when the map is merged into other maps.
        return linkedMapOf(
            Pair(DeviceInfoKey.maxVideoTileCount, maxVideoTileCount),
            Pair(DeviceInfoKey.retryCount, retryCount),
            Pair(DeviceInfoKey.poorConnectionCount, poorConnectionCount),
            Pair(DeviceInfoKey.meetingDurationMs, duration)
        )
    }

    override fun reset() {
        meetingStartTimeMs = 0
        retryCount = 0
        poorConnectionCount = 0
        maxVideoTileCount = 0
    }

}
