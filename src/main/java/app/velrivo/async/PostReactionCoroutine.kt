package app.velrivo.async

import shared.ProcedureApi
import retrofit2.HttpException

/**
 * Posts a reaction and swallows every outcome; nothing here reports success or failure to the
 * caller.
 */
suspend fun postReactionCoroutine(
    api: ProcedureApi,
    deviceId: String?,
    requestBody: com.google.gson.JsonObject,
    messageId: String?
) {
    val call = api.postReaction(deviceId, requestBody)
    try {
        val response = call?.await()
        val ok = response?.isSuccessful ?: false
        // Both 200 and 201 count as success, and only when the response is also successful.
        if (response != null && ok && (response.code() == 201 || response.code() == 200)) {
            // The success message is built but not written anywhere.
            "Reaction posted successful to server, id=$messageId"
        } else {
            response?.isSuccessful
            response?.code()
        }
    } catch (apiException: HttpException) {
        apiException.toString()
    } catch (t: Throwable) {
        t.toString()
    }
}
