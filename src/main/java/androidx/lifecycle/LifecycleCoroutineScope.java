/*
 * Abstract base for coroutine scopes tied to a lifecycle.
 */
package androidx.lifecycle;

import coroutines.CoroutineScope;

public abstract class LifecycleCoroutineScope implements CoroutineScope {
}
