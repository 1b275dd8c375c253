/*
 * Immutable pair with null-safe value equality, a 31-based hash and a "(first, second)" string;
 * component1 and component2 return the same fields as the getters.
 */
package app.util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Two values compared by value.
 */
public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return first;
    }

    public final B getSecond() {
        return second;
    }

    public final A component1() {
        return first;
    }

    public final B component2() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair other = (Pair) o;
        // Intrinsics.areEqual treats two nulls as equal, so Pair(null, x) equals another
        // Pair(null, x).
        if (!Intrinsics.areEqual(first, other.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(second, other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // E.g. Pair(1, 2) hashes to 1 * 31 + 2 = 33; a null part counts as 0.
        int result = (first == null ? 0 : first.hashCode()) * 31;
        return result + (second != null ? second.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
