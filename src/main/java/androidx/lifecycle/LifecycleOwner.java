/*
 * Anything that can hand out its Lifecycle.
 */
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
