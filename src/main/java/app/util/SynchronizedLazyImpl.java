/*
 * Holds a value computed on the first getValue by running the initializer inside a lock, with a
 * sentinel marking the not-yet-computed state; after success the initializer reference is dropped
 * and later reads skip the lock.
 */
package app.util;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Computes its value once under a lock; without a given lock it locks on itself.
 */
final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    private volatile Object value;
    private final Object lock;

    public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock) {
        this.initializer = initializer;
        value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock == null ? this : lock;
    }

    // Bit 2 of the mask means the lock argument was left out.
    public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        return value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public T getValue() {
        // Fast path: the volatile read sees a finished value without locking.
        Object current = value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return (T) current;
        }
        Object result;
        synchronized (lock) {
            // Checked again under the lock because another thread may have finished the work while
            // this one waited.
            result = value;
            if (result == uninitialized) {
                Function0<? extends T> initializer = this.initializer;
                // If invoke throws, value stays the sentinel and initializer is kept, so the next
                // call tries again.
                result = initializer.invoke();
                value = result;
                this.initializer = null;
            }
        }
        return (T) result;
    }

    @Override
    public String toString() {
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
