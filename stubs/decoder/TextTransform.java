// Stand-in for zxing's package-private FieldParser (oned/rss/expanded/decoders): passes the text on without GS1 field parsing; null when empty.
package decoder;

final class TextTransform {
    private TextTransform() {
    }

    static String apply(String text) {
        return text.isEmpty() ? null : text;
    }
}
