/*
 * Stores a copied list of Range items with a count and a sorted flag, and defines value equality
 * over the items and the flag only, so two groupings with the same ranges in the same order but
 * different counts compare equal.
 */
package app.filter;

import java.util.ArrayList;
import java.util.List;

final class Grouping {

    private final List<Range> items;
    private final int count;
    private final boolean sorted;

    Grouping(List<Range> items, int count, boolean sorted) {
        // Copies the list so later changes to the caller's list don't reach this object.
        this.items = new ArrayList<>(items);
        this.count = count;
        this.sorted = sorted;
    }

    List<Range> getItems() {
        return items;
    }

    int getCount() {
        return count;
    }

    boolean matchesItems(List<Range> other) {
        return items.equals(other);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Grouping)) {
            return false;
        }
        Grouping other = (Grouping) obj;
        return items.equals(other.getItems()) && sorted == other.sorted;
    }

    @Override
    public int hashCode() {
        return items.hashCode() ^ Boolean.valueOf(sorted).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + String.valueOf(items) + " }";
    }

}
