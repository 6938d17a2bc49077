package app.velrivo.async

import shared.ProcedureApi
import xb.m_2

/**
 * Posts a reaction and swallows every outcome; nothing here reports success or failure to the
 * caller.
 */
private suspend fun postReactionCoroutine(
    reactionApi: ProcedureApi,
    reactionId: String?,
    requestBody: com.google.gson.JsonObject,
    requestIdLabel: String?
) {
    val call = reactionApi.postReaction(reactionId, requestBody)
    try {
        val response = call?.await()
        val ok = response?.b() ?: false
        // Both 200 and 201 count as success, and only when the response also reports b() as true.
        if (response != null && ok && (response.a.f == 201 || response.a.f == 200)) {
            // The success message is built but not written anywhere.
            "Reaction posted successful to server, id=$requestIdLabel"
        } else {
            response?.b()
            response?.a?.f
        }
    } catch (apiException: m_2) {
        apiException.toString()
    } catch (t: Throwable) {
        t.toString()
    }
}
