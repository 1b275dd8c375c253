// Stand-in for zxing's package-private DecodedNumeric (oned/rss/expanded/decoders): two digits, where 10 ends the field.
package decoder;

final class PairResult {
    private static final int END = 10;

    private final int position;
    private final int first;
    private final int second;

    /**
     * Takes any digits, without the range check in zxing's DecodedNumeric, which throws
     * FormatException outside 0 to 10.
     */
    PairResult(int position, int first, int second) {
        this.position = position;
        this.first = first;
        this.second = second;
    }

    int getPosition() {
        return position;
    }

    int getFirst() {
        return first;
    }

    int getSecond() {
        return second;
    }

    boolean isDone() {
        return first == END;
    }

    boolean hasEnd() {
        return second == END;
    }
}
