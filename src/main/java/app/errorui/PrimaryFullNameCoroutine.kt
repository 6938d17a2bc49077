package app.errorui

import app.contacts.callbacks.PrimaryInfo
import preferences.AppPrefs
import shared.ProcedureApi

/**
 * @param onResult callback invoked with the response body, or null when there is no response or body.
 */
suspend fun getPrimaryFullName(
    service: ProcedureApi,
    userId: String,
    onResult: (result: PrimaryInfo?) -> Unit
) {
    // A null call or failed await leaves the response null and the callback gets null.
    val response = service.getPatientInfo(userId)?.await()
    val firstName = response?.body()?.firstName
    val lastName = response?.body()?.lastName

    // Each name is stored on its own, so one can be saved while the other is absent.
    if (firstName != null) AppPrefs.putString(firstName, "applications.ease.com.easereceiverapp.registeruser.FIRST_NAME")
    if (lastName != null) AppPrefs.putString(lastName, "applications.ease.com.easereceiverapp.registeruser.LAST_NAME")
    onResult(response?.body())
}
