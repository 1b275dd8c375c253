// Stand-in for zxing's package-private BlockParsedResult (oned/rss/expanded/decoders): a segment and whether it finished.
package decoder;

final class StepResult {
    private final SegmentResult segment;
    private final boolean finished;

    StepResult(boolean finished) {
        this(null, finished);
    }

    StepResult(SegmentResult segment, boolean finished) {
        this.segment = segment;
        this.finished = finished;
    }

    SegmentResult getSegment() {
        return segment;
    }

    boolean isFinished() {
        return finished;
    }
}
