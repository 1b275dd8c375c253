/*
 * Represents an outcome as a bare Object: a success is the value itself and a failure is a Failure
 * wrapping the Throwable, so the static checks decide by instanceof alone.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A result value is either the plain success value or a {@link Failure} holding the exception.
 */
public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static <T> Object create(Object value) {
        // Success values are not wrapped; the object passed in is returned as is.
        return value;
    }

    public static final Throwable exceptionOrNull(Object value) {
        // Returns the stored exception for a Failure and null for any success value, including a
        // null success.
        return value instanceof Failure ? ((Failure) value).exception : null;
    }

    public static final boolean isFailure(Object value) {
        return value instanceof Failure;
    }

    public static final boolean isSuccess(Object value) {
        return !(value instanceof Failure);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public boolean equals(Object o) {
            // Two failures are equal when their exceptions are equal under null-safe comparison.
            return o instanceof Failure && Intrinsics.areEqual(exception, ((Failure) o).exception);
        }

        @Override
        public int hashCode() {
            return exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }
}
