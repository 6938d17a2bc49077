package app.velrivo.async

import applications.ease.com.easereceiverapp.velrivo.UpdatesScreenFrag
import app.errorui.handleRequestError
import shared.ProcedureApi

/**
 * Fetches the procedure sender for an access id and hands the body to the fragment, routing any failure
 * to the shared error handler.
 */
class ProcedureStatusCheckCoroutine(
    val repository: ProcedureApi,
    val accessId: String,
    val secretKey: String,
    val frag: UpdatesScreenFrag,

    ) {
    suspend fun invokeSuspend() {
        val request = repository.getProcedureSender(
            accessId,
            secretKey
        )
        try {
            val response = request?.await()

            // Only a successful 200 counts; a null request, null response or any other code
            // reports an error without an exception.
            if (response != null && response.isSuccessful && response.raw().code == 200) {

                frag.processProcedureType(response.body())
            } else handleRequestError(frag, null, null)

        } catch (e: Exception) {
            handleRequestError(frag, e, null)
        }


    }

}
