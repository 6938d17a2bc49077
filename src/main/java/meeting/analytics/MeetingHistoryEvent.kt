/*
 * Holds one history entry: an optional event source and its timestamp in milliseconds.
 */
package meeting.analytics

data class MeetingHistoryEvent(val meetingHistoryEventName: EventSource?, val timestamp: Long)
