/*
 * Describes a span between two DataCharacter ends tagged with a FinderPattern, with null-tolerant
 * equality and hashing over those three parts; the inclusive flag is stored but takes no part in
 * equals or hashCode.
 */
package app.filter;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

final class Range {

    private final DataCharacter lower;
    private final DataCharacter upper;
    private final FinderPattern group;
    private final boolean inclusive;

    Range(DataCharacter lower, DataCharacter upper, FinderPattern group, boolean inclusive) {
        this.lower = lower;
        this.upper = upper;
        this.group = group;
        this.inclusive = inclusive;
    }

    /**
     * Null-safe equality: two nulls match, and a null never matches a non-null.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object a) {
        return a == null ? 0 : a.hashCode();
    }

    FinderPattern getGroup() {
        return group;
    }

    DataCharacter getLower() {
        return lower;
    }

    DataCharacter getUpper() {
        return upper;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Range)) {
            return false;
        }
        Range other = (Range) o;
        return eq(lower, other.lower) && eq(upper, other.upper) && eq(group, other.group);
    }

    public boolean isOpenEnded() {
        // A missing upper end marks the range as open; lower may still be set.
        return upper == null;
    }

    @Override
    public int hashCode() {
        // XOR of the three part hashes, each null counting as 0, so it agrees with equals.
        return hash(lower) ^ hash(upper) ^ hash(group);
    }

    @Override
    public String toString() {
        return "[ " + lower + " , " + upper + " : " + (group == null
                ? "null"
                : group.getValue()) + " ]";
    }

}
