/*
 * Launches a coroutine that registers this scope as a lifecycle observer if the state is at least
 * INITIALIZED, else cancels itself.
 */
package androidx.lifecycle

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal fun LifecycleCoroutineScopeImpl.register() {
    launch {
        if (lifecycle.currentState.compareTo(Lifecycle.State.INITIALIZED) >= 0) {
            lifecycle.addObserver(this@register)
        } else {
            coroutineContext.cancel()
        }
    }
}
