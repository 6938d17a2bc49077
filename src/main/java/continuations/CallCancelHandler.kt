/*
 * Cancels the Retrofit call when invoked after its continuation has been cancelled; any other
 * completion leaves the call running.
 */
package continuations

import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call

class CallCancelHandler(private val continuation: CancellableContinuation<*>, private val call: Call<*>)
    : Function1<Throwable?, Unit> {
    override fun invoke(p1: Throwable?) {
        if (continuation.isCancelled) {
            call.cancel()
        }
    }
}
