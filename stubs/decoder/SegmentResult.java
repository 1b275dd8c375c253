// Stand-in for zxing's package-private DecodedInformation (oned/rss/expanded/decoders): decoded text, end position and a carried digit.
package decoder;

final class SegmentResult {
    private final int position;
    private final String text;
    private final int value;
    private final boolean hasValue;

    SegmentResult(int position, String text) {
        this.position = position;
        this.text = text;
        this.value = 0;
        this.hasValue = false;
    }

    SegmentResult(int position, String text, int value) {
        this.position = position;
        this.text = text;
        this.value = value;
        this.hasValue = true;
    }

    int getPosition() {
        return position;
    }

    String getText() {
        return text;
    }

    boolean hasValue() {
        return hasValue;
    }

    int getValue() {
        return value;
    }
}
