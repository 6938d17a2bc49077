/*
 * Pairs an event's id and data with a ttl and compares items by value over all three fields.
 */
package app.meeting.event

internal class DirtyEventItem(
    val itemId: String,
    val data: EventData,
    val ttl: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DirtyEventItem) return false
        // EventData keeps the default identity equals, so two items match only when they share one
        // EventData instance.
        return itemId == other.itemId &&
                data == other.data &&
                ttl == other.ttl
    }

    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + ttl.hashCode()
        return result
    }

    override fun toString(): String {
        return "DirtyMeetingEventItem(id=$itemId, data=$data, ttl=$ttl)"
    }
}
