/*
 * Pairs an event id with its EventData and compares items by id and data. Data matches only when
 * both items share one instance.
 */
package app.meeting.event

internal class MeetingEventItem(
    val itemId: String,
    val data: EventData
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingEventItem) return false
        return itemId == other.itemId && data == other.data
    }

    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String {
        return "MeetingEventItem(id=$itemId, data=$data)"
    }
}
