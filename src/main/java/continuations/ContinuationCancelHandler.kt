/*
 * Cancels the Retrofit call once invoked with its continuation already cancelled, while normal
 * completion or failure leaves the call untouched.
 */
package continuations

import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call

class ContinuationCancelHandler(
    private val continuation: CancellableContinuation<*>,
    private val call: Call<*>
) : Function1<Throwable?, Unit> {
    override fun invoke(p1: Throwable?) {
        if (continuation.isCancelled)
            call.cancel()
    }
}
