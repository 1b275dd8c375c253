/*
 * Turns a packed bit stream into text. decodeToString drives the whole run: it calls decodeSegment
 * repeatedly, and that method clears the shared buffer, seeks the BitSource and lets
 * decodeSegments dispatch on the BitSource's current mode. Each mode decoder checks with a canRead
 * guard that the next code fits and is valid, then calls a read method that consumes a variable
 * number of bits and appends to the buffer. When no code fits, the decoder looks for a three-zero
 * terminator or an escape pattern, which moves the position and resets the mode before the next
 * round. Each segment's text goes through TextTransform.apply before it reaches the caller's
 * builder.
 */
package decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitArray;

/**
 * Decodes a bit array into text segment by segment. The bit source and the result buffer are
 * shared fields, so one instance must not decode two streams at once.
 */
final class BitStreamParser {
    /**
     * Holds the input bits; every read and size check is against this array.
     */
    private final BitArray bits;
    /**
     * Holds the read position and the current mode; both carry over between the mode decoders.
     */
    private final BitSource bitSource = new BitSource();
    /**
     * Holds the text of the segment being decoded; decodeSegment clears it at the start of each
     * segment.
     */
    private final StringBuilder result = new StringBuilder();

    BitStreamParser(BitArray bits) {
        this.bits = bits;
    }

    /**
     * A 5-bit value of 5 to 14 gives a digit, because 5 + 48 - 5 = 48 is '0' and 14 gives '9'; 15
     * gives '$'. Any other value is read again as 6 bits, where 32 to 57 gives 'A' to 'Z' (32 + 33
     * = 65). The returned position is 5 or 6 bits further on.
     */
    private CharResult readAlphanumericChar(int pos) {
        int val = readBitsAt(pos, 5);
        if (val == 15) {
            return new CharResult(pos + 5, '$');
        }
        if (val >= 5 && val < 15) {
            return new CharResult(pos + 5, (char) ((val + 48) - 5));
        }
        char ch;
        val = readBitsAt(pos, 6);
        if (val >= 32 && val < 58) {
            ch = (char) (val + 33);
        } else {
            switch (val) {
                case 58:
                    ch = '*';
                    break;
                case 59:
                    ch = ',';
                    break;
                case 60:
                    ch = '-';
                    break;
                case 61:
                    ch = '.';
                    break;
                case 62:
                    ch = '/';
                    break;
                default:
                    // canReadAlphaSegment only admits 6-bit values whose result is handled here,
                    // so this branch is reached only when the method is called without that check.
                    throw new IllegalStateException("Decoding invalid alphanumeric value: " + val);
            }
        }
        return new CharResult(pos + 6, ch);
    }

    /**
     * Uses the same 5-bit digit and '$' rules as the alphanumeric reader. Otherwise 7-bit values
     * 64 to 89 give 'A' to 'Z' (64 + 1 = 65), and 90 to 115 give 'a' to 'z' (90 + 7 = 97). If
     * neither applies, 8-bit values 232 to 252 map to punctuation or a space.
     */
    private CharResult readShiftedChar(int startPos) throws FormatException {
        int val = readBitsAt(startPos, 5);
        if (val == 15) {
            return new CharResult(startPos + 5, '$');
        }
        if (val >= 5 && val < 15) {
            return new CharResult(startPos + 5, (char) ((val + 48) - 5));
        }
        int val7 = readBitsAt(startPos, 7);
        if (val7 >= 64 && val7 < 90) {
            return new CharResult(startPos + 7, (char) (val7 + 1));
        }
        if (val7 >= 90 && val7 < 116) {
            return new CharResult(startPos + 7, (char) (val7 + 7));
        }
        char c;
        int val8 = readBitsAt(startPos, 8);
        switch (val8) {
            case 232:
                c = '!';
                break;
            case 233:
                c = '\"';
                break;
            case 234:
                c = '%';
                break;
            case 235:
                c = '&';
                break;
            case 236:
                c = '\'';
                break;
            case 237:
                c = '(';
                break;
            case 238:
                c = ')';
                break;
            case 239:
                c = '*';
                break;
            case 240:
                c = '+';
                break;
            case 241:
                c = ',';
                break;
            case 242:
                c = '-';
                break;
            case 243:
                c = '.';
                break;
            case 244:
                c = '/';
                break;
            case 245:
                c = ':';
                break;
            case 246:
                c = ';';
                break;
            case 247:
                c = '<';
                break;
            case 248:
                c = '=';
                break;
            case 249:
                c = '>';
                break;
            case 250:
                c = '?';
                break;
            case 251:
                c = '_';
                break;
            case 252:
                c = ' ';
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new CharResult(startPos + 8, c);
    }

    /**
     * Normally reads 7 bits as 8 + 11·first + second, so 45 gives (3, 4). With fewer than 7 bits
     * left it reads 4 bits, where 0 maps to 10, and the position jumps to the end of the array.
     */
    private PairResult readNumericPair(int pos) throws FormatException {
        PairResult toReturn;
        if (pos + 7 > bits.getSize()) {
            int numericValue = readBitsAt(pos, 4);
            toReturn = new PairResult(bits.getSize(), numericValue == 0 ? 10 : numericValue - 1, 10);
        } else {
            int pair = readBitsAt(pos, 7) - 8;
            toReturn = new PairResult(pos + 7, pair / 11, pair % 11);
        }
        return toReturn;
    }

    /**
     * Reads len bits most significant first, so bits 1, 0, 1 with len 3 give 5.
     */
    static int readBits(BitArray bits, int start, int len) {
        int res = 0;
        for (int i = 0; i < len; i++) {
            if (bits.get(start + i)) {
                res |= 1 << (len - i - 1);
            }
        }
        return res;
    }

    /**
     * True only for three zero bits that fit in the array.
     */
    private boolean hasNumericTerminator(int pos) {
        if (pos + 3 > bits.getSize()) {
            return false;
        }
        for (int i = pos; i < pos + 3; i++) {
            if (bits.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the 5-bit pattern 00100. A pattern cut off by the end of the array still counts if
     * the bits present match, but at least one bit must remain.
     */
    private boolean canReadAlphaEscape(int pos) {
        if (pos + 1 > bits.getSize()) {
            return false;
        }
        int minLen = 5;
        for (int i = 0; i < minLen; i++) {
            if (i + pos >= bits.getSize()) {
                return true;
            }
            if (i == 2) {
                if (!bits.get(pos + 2)) {
                    return false;
                }
            } else if (bits.get(pos + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches four zero bits. As with the alpha escape, a pattern cut off by the end of the array
     * still matches.
     */
    private boolean canReadByteEscape(int pos) {
        if (pos + 1 > bits.getSize()) {
            return false;
        }
        int minLen = 4;
        for (int i = 0; i < minLen; i++) {
            if (i + pos >= bits.getSize()) {
                return true;
            }
            if (bits.get(pos + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A 5-bit value of 5 to 15 fits at once. Values 0 to 4 become 0 to 9 when read as 6 bits and
     * are rejected. So the only 6-bit values that pass are 32 to 62, which are exactly the ones
     * readAlphanumericChar decodes.
     */
    private boolean canReadAlphaSegment(int pos) {
        if (pos + 5 > bits.getSize()) {
            return false;
        }
        int val = readBitsAt(pos, 5);
        if (val >= 5 && val < 16) {
            return true;
        }
        if (pos + 6 > bits.getSize()) {
            return false;
        }
        val = readBitsAt(pos, 6);
        if (val < 16 || val >= 63) {
            return false;
        }
        return true;
    }

    /**
     * Tries the 5-, 7- and 8-bit ranges that readShiftedChar decodes, in that order. A width is
     * tested only when that many bits remain.
     */
    private boolean canReadShiftedSegment(int pos) {
        if (pos + 5 > bits.getSize()) {
            return false;
        }
        int val = readBitsAt(pos, 5);
        if (val >= 5 && val < 16) {
            return true;
        }
        if (pos + 7 > bits.getSize()) {
            return false;
        }
        val = readBitsAt(pos, 7);
        if (val >= 64 && val < 116) {
            return true;
        }
        if (pos + 8 > bits.getSize()) {
            return false;
        }
        val = readBitsAt(pos, 8);
        if (val < 232 || val >= 253) {
            return false;
        }
        return true;
    }

    /**
     * With 7 or more bits left, it fails only when the first four bits are all zero, which is the
     * pattern canReadByteEscape then looks for. With 4 to 6 bits left, the short 4-bit form of
     * readNumericPair is allowed. With fewer than 4 bits left, it fails.
     */
    private boolean canReadNumericSegment(int pos) {
        if (pos + 7 > bits.getSize()) {
            return !(pos + 4 > bits.getSize());
        } else {
            for (int i = pos; i < pos + 3; i++) {
                if (bits.get(i)) {
                    return true;
                }
            }
            return bits.get(pos + 3);
        }
    }

    /**
     * Returns a finished step only when a character reports a terminator. Otherwise it returns an
     * unfinished step, and the next round of decodeSegments runs in whatever mode was set here.
     */
    private StepResult decodeAlphaSegment() {
        while (canReadAlphaSegment(bitSource.getPosition())) {
            CharResult res = readAlphanumericChar(bitSource.getPosition());
            bitSource.seek(res.getNext());
            if (res.isTerminator()) {
                return new StepResult(new SegmentResult(bitSource.getPosition(), result.toString()), true);
            }
            result.append(res.getChar());
        }
        // After the characters run out, three zero bits switch to numeric mode. Otherwise the escape
        // pattern switches mode.
        if (hasNumericTerminator(bitSource.getPosition())) {
            bitSource.skipBits(3);
            bitSource.resetToNumeric();
        } else if (canReadAlphaEscape(bitSource.getPosition())) {
            // Clamps to the array size so the position never passes the end.
            if (bitSource.getPosition() + 5 < bits.getSize()) {
                bitSource.skipBits(5);
            } else {
                bitSource.seek(bits.getSize());
            }
            bitSource.resetToAlpha();
        }
        return new StepResult(false);
    }

    private SegmentResult decodeSegments() throws FormatException {
        int start;
        StepResult step;
        // Keep decoding while the position advances and no segment has finished.
        do {
            start = bitSource.getPosition();
            if (bitSource.isAlphaMode()) {
                step = decodeAlphaSegment();
            } else if (bitSource.isShiftedMode()) {
                step = decodeShiftedSegment();
            } else {
                step = decodeNumericSegment();
            }
        } while ((start != bitSource.getPosition() || step.isFinished()) && !step.isFinished());
        return step.getSegment();
    }

    /**
     * Follows the same loop as the alpha decoder, but checks and reads with the shifted-mode code
     * widths.
     */
    private StepResult decodeShiftedSegment() throws FormatException {
        while (canReadShiftedSegment(bitSource.getPosition())) {
            CharResult res = readShiftedChar(bitSource.getPosition());
            bitSource.seek(res.getNext());
            if (res.isTerminator()) {
                return new StepResult(new SegmentResult(bitSource.getPosition(), result.toString()), true);
            }
            result.append(res.getChar());
        }
        if (hasNumericTerminator(bitSource.getPosition())) {
            bitSource.skipBits(3);
            bitSource.resetToNumeric();
        } else if (canReadAlphaEscape(bitSource.getPosition())) {
            if (bitSource.getPosition() + 5 < bits.getSize()) {
                bitSource.skipBits(5);
            } else {
                bitSource.seek(bits.getSize());
            }
            bitSource.resetToNumeric();
        }
        return new StepResult(false);
    }

    /**
     * Appends the two values of each pair as decimal digits. It stops after the first value when
     * the pair reports an end. When the pair reports it is done, it returns a segment, carrying
     * the pair's second value unless the pair also reports an end.
     */
    private StepResult decodeNumericSegment() throws FormatException {
        while (canReadNumericSegment(bitSource.getPosition())) {
            PairResult res = readNumericPair(bitSource.getPosition());
            bitSource.seek(res.getPosition());
            if (res.isDone()) {
                SegmentResult segment;
                if (res.hasEnd()) {
                    segment = new SegmentResult(bitSource.getPosition(), result.toString());
                } else {
                    segment = new SegmentResult(bitSource.getPosition(), result.toString(), res.getSecond());
                }
                return new StepResult(segment, true);
            }
            result.append(res.getFirst());
            if (res.hasEnd()) {
                return new StepResult(new SegmentResult(bitSource.getPosition(), result.toString()), true);
            }
            result.append(res.getSecond());
        }
        // Reached only when the four-zero pattern, or too few bits, stopped the loop. The four
        // bits are skipped after the mode is reset.
        if (canReadByteEscape(bitSource.getPosition())) {
            bitSource.resetToNumeric();
            bitSource.skipBits(4);
        }
        return new StepResult(false);
    }

    /**
     * out accumulates across all segments, and it is also the return value.
     */
    String decodeToString(final StringBuilder out, int startPos) throws FormatException, ChecksumException {
        String repChar = null;
        while (true) {
            SegmentResult seg = decodeSegment(startPos, repChar);
            String val = TextTransform.apply(seg.getText());
            if (val != null) {
                out.append(val);
            }
            // A value carried by one segment is placed at the front of the next segment's text by
            // decodeSegment.
            repChar = seg.hasValue() ? String.valueOf(seg.getValue()) : null;
            // Ends the loop when a segment consumed no bits. Without this check, a stream that
            // makes no progress would loop forever.
            if (startPos == seg.getPosition()) {
                return out.toString();
            }
            startPos = seg.getPosition();
        }
    }

    /**
     * result must be cleared here because the buffer is shared; otherwise text from the previous
     * segment would be repeated.
     */
    SegmentResult decodeSegment(int startPos, String repChar) throws FormatException {
        result.setLength(0);
        if (repChar != null) {
            result.append(repChar);
        }
        bitSource.seek(startPos);
        SegmentResult seg = decodeSegments();
        if (seg != null && seg.hasValue()) {
            // The position comes from bitSource rather than from seg, so it reflects every bit
            // consumed, including skipped escape bits.
            return new SegmentResult(bitSource.getPosition(), result.toString(), seg.getValue());
        }
        return new SegmentResult(bitSource.getPosition(), result.toString());
    }

    /**
     * Reads from this parser's own array.
     */
    int readBitsAt(int start, int len) {
        return readBits(bits, start, len);
    }
}
