package app.util;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

class LazyJvmKt {
    /**
     * Creates a lazy value that runs the initializer once, locking on the returned instance.
     */
    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        // Mask bit 2 marks the lock as omitted, so the instance locks on itself.
        return new SynchronizedLazyImpl<>(initializer, null, 2, null);
    }
}
