package app.meeting.event

import meeting.analytics.DeviceInfoKey
import meeting.analytics.EventKind
import meeting.analytics.EventSource

/**
 * Minimal event data wrapper.
 * Only the enum's [eventName] is kept; [attributes] preserves the incoming map.
 */
internal class EventData private constructor(
    val eventName: String,
    val attributes: Map<DeviceInfoKey, Any?>
) {
    /**
     * Both overloads keep only the enum constant's name, so constants sharing a name give the same
     * eventName.
     */
    constructor(eventKind: EventKind, attributes: Map<DeviceInfoKey, Any?>) : this(eventKind.name, attributes)
    constructor(eventSource: EventSource, attributes: Map<DeviceInfoKey, Any?>) : this(eventSource.name, attributes)
}
