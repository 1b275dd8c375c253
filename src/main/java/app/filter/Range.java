package app.filter;

import app.pattern.Bound;
import app.pattern.Group;

final class Range {

    private final Bound lower;
    private final Bound upper;
    private final Group group;
    private final boolean inclusive;

    Range(Bound lower, Bound upper, Group group, boolean inclusive) {
        this.lower = lower;
        this.upper = upper;
        this.group = group;
        this.inclusive = inclusive;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object a) {
        return a == null ? 0 : a.hashCode();
    }

    Group getGroup() {
        return group;
    }

    Bound getLower() {
        return lower;
    }

    Bound getUpper() {
        return upper;
    }

    @Override
    public boolean equals(Object o) {
        if (false == (o instanceof Range)) {
            return false;
        }
        Range other = (Range) o;
        // The inclusive flag is not compared, so two ranges differing only in inclusiveness are
        // equal; hashCode leaves it out as well, keeping the two consistent.
        return eq(lower, other.lower) && eq(upper, other.upper) && eq(group, other.group);
    }

    /**
     * A null upper bound means the range has no upper limit.
     */
    public boolean isOpenEnded() {
        return upper == null;
    }

    @Override
    public int hashCode() {
        // A null part hashes as 0, matching eq, which treats two nulls as equal.
        return hash(lower) ^ hash(upper) ^ hash(group);
    }

    @Override
    public String toString() {
        return "[ " + lower + " , " + upper + " : " + (group == null
                ? "null"
                : group.getValue()) + " ]";
    }

}
