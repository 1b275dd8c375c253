// Stand-in for zxing's package-private DecodedChar (oned/rss/expanded/decoders): one decoded character and the next position.
package decoder;

final class CharResult {
    private final int next;
    private final char value;

    CharResult(int next, char value) {
        this.next = next;
        this.value = value;
    }

    int getNext() {
        return next;
    }

    char getChar() {
        return value;
    }

    boolean isTerminator() {
        return value == '$';
    }
}
