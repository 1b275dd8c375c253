// Stand-in for zxing's package-private CurrentParsingState (oned/rss/expanded/decoders): position and mode of BitStreamParser.
package decoder;

final class BitSource {
    private static final int NUMERIC = 0;
    private static final int ALPHA = 1;
    private static final int SHIFTED = 2;

    private int position;
    private int mode = NUMERIC;

    int getPosition() {
        return position;
    }

    void seek(int position) {
        this.position = position;
    }

    void skipBits(int delta) {
        position += delta;
    }

    boolean isAlphaMode() {
        return mode == ALPHA;
    }

    /**
     * Always false here, since nothing sets SHIFTED; zxing's parsing state can enter its third
     * mode.
     */
    boolean isShiftedMode() {
        return mode == SHIFTED;
    }


    void resetToNumeric() {
        mode = NUMERIC;
    }

    void resetToAlpha() {
        mode = ALPHA;
    }
}
