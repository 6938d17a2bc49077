/*
 * Asks the server for the oldest version it still supports and sets MyApplication.isUpdateRequired
 * when the current version ranks below it. Errors, non-200 replies and empty bodies leave the flag
 * as it was.
 */
package app.errorui

import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import shared.ProcedureApi

suspend fun checkAppUpdate(
    service: ProcedureApi,
    appId: String,
    currentVersion: String
) {
    try {
        val response = service.getVersionInfo(appId).await()
        if (response.isSuccessful && response.code() == 200) {
            val body = response.body()
            if (body != null) {
                // A missing minimum defaults to 0.0.0.
                val serverVersion = body.oldestSupportedVersion ?: "0.0.0"
                if (currentVersion.compareVersionTo(serverVersion) == -1) {
                    MyApplication.isUpdateRequired = true
                }
            }
        }
    } catch (t: Throwable) {
        // Failures are swallowed, and the flag is left as it was.
    }
}
