/*
 * Models a three-part version whose parts must each be 0 to 255, packed into one int code that
 * drives ordering, equality and hashing; CURRENT comes from VersionConstants.
 */
package app.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntRange;

/**
 * A major.minor.patch version packed into one int as (major << 16) + (minor << 8) + patch.
 */
public final class Version implements Comparable<Version> {
    public static final Companion Companion = new Companion(null);
    public static final Version CURRENT = VersionConstants.currentVersion();
    private final int major;
    private final int minor;
    private final int patch;
    private final int code;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        code = encode(major, minor, patch);
    }

    private final int encode(int major, int minor, int patch) {
        // A part below 0 or above 255 would spill into the next part's bits, so it is rejected.
        if (!(new IntRange(0, 255).contains(major) && new IntRange(0, 255).contains(minor)
                && new IntRange(0, 255).contains(patch))) {
            throw new IllegalArgumentException(
                    "Version components are out of range: " + major + "." + minor + "." + patch);
        }
        // E.g. 1.7.10 gives 65536 + 1792 + 10 = 67338.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Version other) {
        // Codes lie in 0 to 16777215, so the difference cannot overflow and its sign gives the
        // order.
        return code - other.code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        Version other = o instanceof Version ? (Version) o : null;
        if (other == null) {
            return false;
        }
        // Comparing codes matches comparing all three parts, since the encoding is one-to-one
        // within range.
        return code == other.code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
