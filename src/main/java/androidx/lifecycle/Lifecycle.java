/*
 * Defines the abstract lifecycle contract: observers are added and removed, Event maps each
 * transition to the State it leads to, and State orders the stages so they can be compared.
 */
package androidx.lifecycle;

import java.util.concurrent.atomic.AtomicReference;

public abstract class Lifecycle {
    /**
     * Holds one Object reference for atomic get and set, starting as null.
     */
    public final AtomicReference<Object> mInternalScopeRef = new AtomicReference<>();

    public abstract void addObserver(LifecycleObserver observer);

    public abstract void removeObserver(LifecycleObserver observer);

    public enum Event {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_ANY;

        /**
         * ON_CREATE and ON_STOP both lead to CREATED, and ON_START and ON_PAUSE both lead to
         * STARTED; ON_ANY has no target and throws IllegalArgumentException.
         */
        public final State getTargetState() {
            switch (this) {
                case ON_CREATE:
                case ON_STOP:
                    return State.CREATED;
                case ON_START:
                case ON_PAUSE:
                    return State.STARTED;
                case ON_RESUME:
                    return State.RESUMED;
                case ON_DESTROY:
                    return State.DESTROYED;
                default:
                    throw new IllegalArgumentException(this + " has no target state");
            }
        }
    }

    public enum State {
        DESTROYED,
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED;

        /**
         * Compares declaration order, so STARTED.isAtLeast(CREATED) is true while
         * DESTROYED.isAtLeast(INITIALIZED) is false.
         */
        public final boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
