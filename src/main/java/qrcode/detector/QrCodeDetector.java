/*
 * Locates a square or rectangular grid of modules in a binary image and resamples it. detect gets
 * four corners from a WhiteRectangleDetector and counts black/white changes along each edge with
 * transitionsBetween. It then takes the two edges with the fewest changes, which must meet at a
 * shared corner. Changes along the two edges running into the remaining corner give the module
 * counts. That corner is then refined by correctTopRight or correctTopRightRectangular, and all
 * four points go to GridSampler. Failure is reported as NotFoundException.
 */
package qrcode.detector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;

import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

public final class QrCodeDetector {

    private final BitMatrix image;
    /**
     * Built once per image in the constructor; a NotFoundException thrown while building it
     * propagates out of the constructor.
     */
    private final WhiteRectangleDetector rectangleDetector;

    public QrCodeDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.rectangleDetector = new WhiteRectangleDetector(image);
    }

    /**
     * Predicts the fourth corner in two ways, each moving one module away from bottomRight. The
     * first moves along the bottomLeft-to-bottomRight direction, the second along the
     * topRight-to-bottomRight direction. Module size is a side length divided by dimension.
     * Candidates outside the image are dropped, and null means neither is inside. When both are
     * inside, the winner is the candidate whose change counts from bottomLeft and from topRight
     * differ less, with ties going to the first. From detect the parameters receive sharedCorner,
     * firstCorner, lastCorner and the fourth corner, in that order.
     */
    private ResultPoint correctTopRight(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint bottomRight, int dimension) {
        // Example: with topLeft to topRight 100 pixels apart and dimension 20, the step is 5. With
        // bottomLeft at (10,110) and bottomRight at (110,110), xDiff is 100, alpha 1 and beta 0,
        // so the first candidate is (115,110).
        float corrections = (float)distance(topLeft, topRight)/dimension;
        int xDiff = distance(bottomLeft, bottomRight);
        // Dividing by the rounded side length makes alpha and beta close to a unit direction
        // vector.
        float alpha = (bottomRight.getX() - bottomLeft.getX())/xDiff;
        float beta = (bottomRight.getY() - bottomLeft.getY())/xDiff;
        float p4x = bottomRight.getX() + alpha*corrections;
        float p4y = bottomRight.getY() + beta*corrections;
        ResultPoint p4Point1 = new ResultPoint(p4x, p4y);

        corrections = (float)distance(topLeft, bottomLeft)/dimension;
        int yDiff = distance(topRight, bottomRight);
        alpha = (bottomRight.getX() - topRight.getX())/yDiff;
        beta = (bottomRight.getY() - topRight.getY())/yDiff;
        p4x = bottomRight.getX() + alpha*corrections;
        p4y = bottomRight.getY() + beta*corrections;
        ResultPoint p4Point2 = new ResultPoint(p4x, p4y);

        boolean insideX = isInside(p4Point1);
        boolean insideY = isInside(p4Point2);

        ResultPoint point;
        if (!insideX) {
            point = !insideY?null:p4Point2;
        } else {
            if(!insideY) {
                point = p4Point1;
            } else {
                int transitionsX = transitionsBetween(bottomLeft, p4Point1).getTransitions();
                int transitionsXRef = transitionsBetween(topRight, p4Point1).getTransitions();
                int transitionsY = transitionsBetween(bottomLeft, p4Point2).getTransitions();
                int transitionsYRef = transitionsBetween(topRight, p4Point2).getTransitions();
                int diffX = Math.abs(transitionsX - transitionsXRef);
                int diffY = Math.abs(transitionsY - transitionsYRef);
                if (diffX > diffY) {
                    point = p4Point2;
                } else {
                    point = p4Point1;
                }
            }
        }

        return point;
    }

    /**
     * Same two candidates as correctTopRight, but each side uses its own dimension, for grids
     * that are not square.
     */
    private ResultPoint correctTopRightRectangular(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint bottomRight, int xDimension, int yDimension) {
        // Each side uses its own module size, so the two candidates can be moved by different
        // amounts.
        float qualityX = (float)distance(topLeft, topRight)/xDimension;
        int xDiff = distance(bottomLeft, bottomRight);
        float qualityXRatioX = (bottomRight.getX() - bottomLeft.getX())/xDiff;
        float qualityXRatioY = (bottomRight.getY() - bottomLeft.getY())/xDiff;
        float x = bottomRight.getX() + qualityXRatioX * qualityX;
        float y = bottomRight.getY() + qualityXRatioY * qualityX;
        ResultPoint point1 = new ResultPoint(x, y);

        float qualityY = (float)distance(topLeft, bottomLeft)/yDimension;
        int yDiff = distance(topRight, bottomRight);
        float qualityYRatioX = (bottomRight.getX() - topRight.getX())/yDiff;
        float qualityYRatioY = (bottomRight.getY() - topRight.getY())/yDiff;
        x = bottomRight.getX() + qualityYRatioX * qualityY;
        y = bottomRight.getY() + qualityYRatioY * qualityY;
        ResultPoint point2 = new ResultPoint(x, y);

        boolean insideX = isInside(point1);
        boolean insideY = isInside(point2);

        ResultPoint point;
        if (!insideX) {
            point = !insideY?null:point2;
        } else {
            if(!insideY) {
                point = point1;
            } else {
                int transitionsX = transitionsBetween(bottomLeft, point1).getTransitions();
                int transitionsXRef = transitionsBetween(topRight, point1).getTransitions();
                int transitionsY = transitionsBetween(bottomLeft, point2).getTransitions();
                int transitionsYRef = transitionsBetween(topRight, point2).getTransitions();
                // Each candidate is scored by how far its two change counts are from the expected
                // xDimension and yDimension. The smaller total wins, with ties going to point1.
                // Example: with dimensions 12 and 20, counts of 11 and 20 score 1, while 9 and 22
                // score 5.
                int diffX = Math.abs(xDimension - transitionsX) + Math.abs(yDimension - transitionsXRef);
                int diffY = Math.abs(xDimension - transitionsY) + Math.abs(yDimension - transitionsYRef);
                if (diffX <= diffY) {
                    point = point1;
                } else {
                    point = point2;
                }
            }
        }

        return point;
    }

    /**
     * Rounds the Euclidean distance to the nearest int, so callers divide by whole pixels.
     */
    private static int distance(ResultPoint a, ResultPoint b) {
        return MathUtils.round(ResultPoint.distance(a, b));
    }

    /**
     * Counts how often a corner appears as an edge end; a corner that ends both edges reaches 2.
     */
    private static void incrementCount(Map<ResultPoint, Integer> table, ResultPoint key) {
        Integer value = table.get(key);
        table.put(key, value == null?1:1 + value);
    }

    /**
     * Accepts x in [0, width) but y only in (0, height), so a point with y exactly 0 counts as
     * outside.
     */
    private boolean isInside(ResultPoint p) {
        boolean x = p.getX() >= 0.0F && p.getX() < this.image.getWidth();
        boolean y = p.getY() > 0.0F && p.getY() < this.image.getHeight();
        return x && y;
    }

    /**
     * Maps the quadrilateral onto a dimX by dimY grid and reads each module at its centre. topLeft
     * goes to (0.5,0.5), bottomLeft to (dimX-0.5,0.5), bottomRight to (dimX-0.5,dimY-0.5) and
     * topRight to (0.5,dimY-0.5). For dimX 12 the centres run from 0.5 to 11.5. A
     * NotFoundException from the sampler propagates.
     */
    private static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomRight, ResultPoint bottomLeft, int dimX, int dimY) throws NotFoundException {
        GridSampler sampler = GridSampler.getInstance();
        float maxY = dimY - 0.5F;
        float maxX = dimX - 0.5F;
        return sampler.sampleGrid(image, dimX, dimY, 0.5F, 0.5F, maxX, 0.5F, maxX, maxY, 0.5F, maxY, topLeft.getX(), topLeft.getY(), bottomLeft.getX(), bottomLeft.getY(), bottomRight.getX(), bottomRight.getY(), topRight.getX(), topRight.getY());
    }

    /**
     * Walks the pixel line between the truncated endpoints with Bresenham's integer method and
     * counts colour changes. For steep lines the axes are swapped, so the loop always steps one
     * pixel at a time along the longer axis. The start pixel sets the initial colour, and the end
     * pixel is never read. Example: black, white, black, white before `to` gives 3 changes.
     */
    private EdgeTransitions transitionsBetween(ResultPoint from, ResultPoint to) {
        int fromX = (int)from.getX();
        int fromY = (int)from.getY();
        int toX = (int)to.getX();
        int toY = (int)to.getY();
        // After the swap, every image.get call has to swap back, which the steep ternaries below
        // do.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        int temp;
        if(steep) {
            temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int distX = Math.abs(toX - fromX);
        int distY = Math.abs(toY - fromY);
        // error starts at minus half the long run. Each step adds the short run, and once error is
        // positive fromY moves one step, which keeps the walk within half a pixel of the true
        // line.
        int error = -distX / 2;
        int ystep = fromY < toY?1:-1;
        int xstep = fromX < toX?1:-1;
        int transitions = 0;
        boolean inBlack = this.image.get(steep?fromY:fromX, steep?fromX:fromY);

        for(int x = fromX; x != toX; x += xstep) {
            boolean isBlack = this.image.get(steep?fromY:x, steep?x:fromY);
            if(isBlack != inBlack) {
                ++transitions;
                inBlack = isBlack;
            }

            error += distY;
            if(error > 0) {
                // Stops early if a y step comes due on a line whose two ends share the same y.
                if(fromY == toY) {
                    break;
                }

                fromY += ystep;
                error -= distX;
            }
        }

        // Keeps the original points, not the truncated ones, so detect can match edge ends against
        // the corner objects.
        return new EdgeTransitions(from, to, transitions);
    }

    public DetectorResult detect() throws NotFoundException {
        // Edges join corners 0-1, 0-2, 1-3 and 2-3, so 0 is opposite 3 and 1 is opposite 2.
        ResultPoint[] cornerPoints = this.rectangleDetector.detect();

        ResultPoint topLeft = cornerPoints[0];
        ResultPoint topRight = cornerPoints[1];
        ResultPoint bottomLeft = cornerPoints[2];
        ResultPoint bottomRight = cornerPoints[3];

        List<EdgeTransitions> transitions = new ArrayList<EdgeTransitions>(4);
        transitions.add(transitionsBetween(topLeft, topRight));
        transitions.add(transitionsBetween(topLeft, bottomLeft));
        transitions.add(transitionsBetween(topRight, bottomRight));
        transitions.add(transitionsBetween(bottomLeft, bottomRight));
        // Sorted in ascending order, so the first two entries are the edges with the fewest
        // changes.
        Collections.sort(transitions, new QrCodeDetector.TransitionCountComparator());

        EdgeTransitions ex0 = transitions.get(0);
        EdgeTransitions ex1 = transitions.get(1);

        // Two adjacent edges give three keys, one of them with count 2. Two opposite edges give
        // four keys with count 1, which leaves sharedCorner null and ends in NotFoundException
        // below.
        Map<ResultPoint, Integer> table = new HashMap<ResultPoint, Integer>();
        incrementCount(table, ex0.getStart());
        incrementCount(table, ex0.getEnd());
        incrementCount(table, ex1.getStart());
        incrementCount(table, ex1.getEnd());

        ResultPoint endA = null;
        ResultPoint sharedCorner = null;
        ResultPoint endB = null;
        for (Map.Entry<ResultPoint, Integer> entry : table.entrySet()) {
            ResultPoint point = entry.getKey();
            if (entry.getValue().intValue() == 2) {
                sharedCorner = point;
            } else if (endA == null) {
                endA = point;
            } else {
                endB = point;
            }
        }

        if(endA == null || endB == null || sharedCorner == null) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            ResultPoint[] corners;
            corners = new ResultPoint[]{endA, sharedCorner, endB};
            // Puts the corner opposite the longest of the three distances in the middle slot and
            // orders the outer two by the sign of a cross product. When the three corners form a
            // right angle, sharedCorner stays in the middle.
            ResultPoint.orderBestPatterns(corners);
            ResultPoint firstCorner = corners[0];
            sharedCorner = corners[1];
            ResultPoint lastCorner = corners[2];
            // the fourth corner is the one that is not an end of the two edges with the fewest transitions
            if(table.containsKey(topLeft)) {
                if(!table.containsKey(topRight)) {
                    topLeft = topRight;
                } else if(!table.containsKey(bottomLeft)) {
                    topLeft = bottomLeft;
                } else {
                    topLeft = bottomRight;
                }
            }

            // From here topLeft holds the fourth corner, and the two edges running into it from
            // the outer corners are counted.
            int secondTransitionCount = transitionsBetween(lastCorner, topLeft).getTransitions();
            int firstTransitionCount = transitionsBetween(firstCorner, topLeft).getTransitions();

            // An odd count is rounded up to even and 2 is added, so 9 or 10 changes both give 12.
            int secondDimension = ((secondTransitionCount & 1) == 1 ? secondTransitionCount + 1 : secondTransitionCount) + 2;
            int firstDimension = ((firstTransitionCount & 1) == 1 ? firstTransitionCount + 1 : firstTransitionCount) + 2;

            BitMatrix bits;
            // The grid counts as square when each estimate is less than 7/4 of the other. Example:
            // 12 and 20 pass (80 < 84), while 12 and 22 fail (88 ≥ 84) and take the rectangular
            // branch.
            if(secondDimension * 4 < firstDimension * 7 && firstDimension * 4 < secondDimension * 7) {
                // nearly square: one even dimension is used for both sides
                ResultPoint correctedCorner = this.correctTopRight(sharedCorner, firstCorner, lastCorner, topLeft, Math.min(firstDimension, secondDimension));
                if(correctedCorner != null) {
                    topLeft = correctedCorner;
                }

                // After correction, the larger recount plus one, rounded up to even, serves for
                // both sides; counts of 10 or 11 both give 12.
                int dimension = Math.max(transitionsBetween(lastCorner, topLeft).getTransitions(), transitionsBetween(firstCorner, topLeft).getTransitions()) + 1;
                if((dimension & 1) == 1) {
                    dimension++;
                }

                bits = sampleGrid(this.image, lastCorner, sharedCorner, firstCorner, topLeft, dimension, dimension);
            } else {
                ResultPoint correctedCorner = this.correctTopRightRectangular(sharedCorner, firstCorner, lastCorner, topLeft, secondDimension, firstDimension);
                if(correctedCorner != null) {
                    topLeft = correctedCorner;
                }

                // Unlike the square branch, each side's recount is used directly and only odd
                // values are rounded up, so 15 becomes 16 and 16 stays 16.
                int dimensionX = transitionsBetween(lastCorner, topLeft).getTransitions();
                int dimensionY = transitionsBetween(firstCorner, topLeft).getTransitions();
                if((dimensionX & 1) == 1) {
                    dimensionX++;
                }
                if((dimensionY & 1) == 1) {
                    dimensionY++;
                }

                bits = sampleGrid(this.image, lastCorner, sharedCorner, firstCorner, topLeft, dimensionX, dimensionY);
            }

            // Points are returned in the order they were passed to sampleGrid.
            return new DetectorResult(bits, new ResultPoint[]{lastCorner, sharedCorner, firstCorner, topLeft});
        }
    }

    /**
     * Subtraction cannot overflow, because change counts are non-negative and no larger than the
     * number of pixels walked.
     */
    private static final class TransitionCountComparator implements Comparator<EdgeTransitions>, Serializable {
        public int compare(EdgeTransitions o1, EdgeTransitions o2) {
            return o1.getTransitions() - o2.getTransitions();
        }
    }

    /**
     * Pairs an edge's original end points with its change count, so detect can tell which corner
     * two edges share.
     */
    private static final class EdgeTransitions {
        private final ResultPoint start;
        private final ResultPoint end;
        private final int transitions;

        private EdgeTransitions(ResultPoint start, ResultPoint end, int transitions) {
            this.start = start;
            this.end = end;
            this.transitions = transitions;
        }

        ResultPoint getStart() {
            return this.start;
        }

        ResultPoint getEnd() {
            return this.end;
        }

        public int getTransitions() {
            return this.transitions;
        }

        public String toString() {
            return this.start + "/" + this.end + '/' + this.transitions;
        }
    }
}
