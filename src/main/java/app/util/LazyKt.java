/*
 * Untyped entry point that delegates to LazyJvmKt.lazy, giving a self-locking
 * SynchronizedLazyImpl.
 */
package app.util;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class LazyKt extends LazyFunctions {
    public static Lazy lazy(Function0 initializer) {
        return LazyJvmKt.lazy(initializer);
    }
}
