/*
 * Turns dirty or meeting event items into GroupedEvents, with one EventGroup per distinct
 * (meetingId, attendeeId) pair in first-seen order. Each group's header keeps only those two keys,
 * and its events are flat string-keyed maps. The device info from AppUtils becomes the metadata.
 */
package app.meeting.event

import meeting.analytics.DeviceInfoKey
import grouping.EventGroup
import grouping.GroupedEvents
import util.AppUtils

/** Groups event items by meeting id and attendee id into batches of flat event maps. */
internal object MeetingEventMapper {

    /** Keys copied into each group's header and left out of its events. */
    private val attributeFilter = listOf(DeviceInfoKey.meetingId, DeviceInfoKey.attendeeId)
    /**
     * Set form of the header keys, used to drop them from each event's attribute map.
     */
    private val groupByAttrKeys = attributeFilter.toSet()

    fun toGroupedDirtyEvents(
        items: List<DirtyEventItem>
    ): GroupedEvents {
        // Empty input returns an empty result without calling AppUtils.
        if (items.isEmpty()) return GroupedEvents(emptyList(), LinkedHashMap())
        val meetingId = DeviceInfoKey.meetingId
        // Grouped by meeting id and attendee id, so each header holds its own events' attendee
        // id. Items whose meetingId is absent or not a String share the meeting id "".
        val grouped = items.groupBy { (it.data.attributes[meetingId] as? String ?: "") to it.data.attributes[DeviceInfoKey.attendeeId] }
        val out = grouped.map { (_, grouped) ->
            val attrs =  filterAttributes(grouped.first().data.attributes)
            val events = grouped.map { item ->
                mapOf(
                    "name" to item.data.eventName,
                    "ttl" to item.ttl,
                    "ts" to (item.data.attributes[DeviceInfoKey.timestampMs] as Double).toLong(),
                    "id" to item.itemId
                ) + item.data.attributes.filterKeys { it !in groupByAttrKeys }
                    .mapKeys { it.key.name }
            }
            EventGroup(
                groupBy = attrs,
                events = events
            )
        }

        val deviceInfo = AppUtils.getDeviceInfo()

        return GroupedEvents(
            batchList = out,
            metaData = deviceInfo
        )
    }

    fun toGroupedMeetingEvents(
        items: List<MeetingEventItem>
    ): GroupedEvents {
        if (items.isEmpty()) return GroupedEvents(emptyList(), LinkedHashMap())
        val meetingId = DeviceInfoKey.meetingId
        // Same grouping as toGroupedDirtyEvents, but the event maps below carry no ttl entry.
        val grouped = items.groupBy { (it.data.attributes[meetingId] as? String ?: "") to it.data.attributes[DeviceInfoKey.attendeeId] }
        val out = grouped.map { (_, grouped) ->
            val attrs = filterAttributes(grouped.first().data.attributes)
            val events = grouped.map { item ->
                val event =
                    item.data
                mapOf(
                    "name" to event.eventName,
                    "ts" to (event.attributes[DeviceInfoKey.timestampMs] as Double).toLong(),
                    "id" to item.itemId
                ) + event.attributes.filterKeys { it !in groupByAttrKeys }
                    .mapKeys { it.key.name }
            }
            EventGroup(
                groupBy = attrs,
                events = events
            )
        }

        val deviceInfo = AppUtils.getDeviceInfo()

        return GroupedEvents(
            batchList = out,
            metaData = deviceInfo
        )
    }

    private fun filterAttributes(attributes: Map<DeviceInfoKey, Any?>): LinkedHashMap<DeviceInfoKey, Any> {
        val map = LinkedHashMap<DeviceInfoKey, Any>()

        // Follows attributeFilter's order, so meetingId precedes attendeeId. Absent or null values
        // are skipped, so a header can be empty.
        attributeFilter.forEach { key ->
            val value = attributes[key]
            if (value != null) {
                map[key] = value
            }
        }

        return map
    }
}
