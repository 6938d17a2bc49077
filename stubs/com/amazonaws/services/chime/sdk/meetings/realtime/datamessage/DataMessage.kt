/* Stands in for the Amazon Chime SDK's data message types (not served by any registry). */
package com.amazonaws.services.chime.sdk.meetings.realtime.datamessage

class DataMessage(
    val timestampMs: Long,
    val topic: String,
    val data: ByteArray,
    val senderAttendeeId: String,
    val senderExternalUserId: String,
    val throttled: Boolean
) {
    fun text(): String = String(data, Charsets.UTF_8)
}

interface DataMessageObserver {
    fun onDataMessageReceived(dataMessage: DataMessage)
}
