/*
 * Bridges a Retrofit callback to a coroutine: every HTTP response, including non-2xx statuses,
 * resumes the continuation unchanged, while transport failures resume it with their throwable.
 */
package continuations

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RawResponseCallback(
    private val continuation: CancellableContinuation<Response<Any>>
) : Callback<Any> {
    override fun onFailure(call: Call<Any>, t: Throwable) {
        continuation.resumeWithException(t)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        continuation.resume(response)
    }
}
