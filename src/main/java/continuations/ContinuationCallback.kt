package continuations

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Resumes with the body on a 2xx response and with HttpException otherwise; transport errors pass
 * through unchanged, and a 2xx response without a body resumes with NullPointerException.
 */
class ContinuationCallback(
    private val continuation: CancellableContinuation<Any>
) : Callback<Any> {
    override fun onFailure(call: Call<Any>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) continuation.resume(body)
            else continuation.resumeWithException(NullPointerException("Response body was null"))
        } else {
            continuation.resumeWithException(HttpException(response))
        }
    }
}
