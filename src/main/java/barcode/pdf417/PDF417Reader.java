/*
 * Decodes PDF417 barcodes as a ZXing Reader. Detector finds symbol outlines, and for each one
 * decodeAll measures horizontal widths between pairs of points and passes them, with the outline,
 * to PDF417ScanningDecoder. Each decoded symbol becomes a Result with text, raw bytes, points and
 * error-correction metadata; the public decode methods request one symbol and return the first.
 */
package barcode.pdf417;

import com.google.zxing.pdf417.PDF417Common;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import java.util.ArrayList;
import java.util.Map;

import com.google.zxing.common.DecoderResult;

import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

public final class PDF417Reader
  implements Reader
{
  private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple)
    throws ChecksumException, FormatException, NotFoundException
  {
    ArrayList<Result> results = new ArrayList<>();
    // A ChecksumException or FormatException from any one symbol ends the whole call, and results
    // already built are discarded.
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    for (ResultPoint[] points : detectorResult.getPoints())
    {
      // Points 4 to 7 are passed as the symbol's bounds, together with the smallest and largest
      // horizontal widths measured from the point pairs.
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], minPairDistance(points), maxPairDistance(points));
      Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      // getOther is cast directly, and the extra metadata is attached only when the decoder
      // supplied it.
      PDF417ResultMetadata metadata = (PDF417ResultMetadata)decoderResult.getOther();
      if (metadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, metadata);
      }
      results.add(result);
    }
    return results.toArray(new Result[results.size()]);
  }
  
  private static int maxPairDistance(ResultPoint[] points)
  {
    // Takes the largest of four horizontal distances. The pairs 6–2 and 7–3 are scaled by
    // MODULES_IN_CODEWORD over MODULES_IN_STOP_PATTERN, multiplying before the integer division so
    // the ratio is applied to the distance rather than truncated on its own.
    return Math.max(Math.max(pairDistance(points[0], points[4]), pairDistance(points[6], points[2]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN), Math.max(pairDistance(points[1], points[5]), pairDistance(points[7], points[3]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN));
  }
  
  private static int minPairDistance(ResultPoint[] points)
  {
    return Math.min(Math.min(pairDistanceOrMax(points[0], points[4]), pairDistanceOrMax(points[6], points[2]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN), Math.min(pairDistanceOrMax(points[1], points[5]), pairDistanceOrMax(points[7], points[3]) * PDF417Common.MODULES_IN_CODEWORD / PDF417Common.MODULES_IN_STOP_PATTERN));
  }
  
  private static int pairDistance(ResultPoint first, ResultPoint second)
  {
    if ((first != null) && (second != null)) {
      // A missing point yields 0, which can never exceed a real distance and so drops out of the
      // maximum.
      return (int)Math.abs(first.getX() - second.getX());
    }
    return 0;
  }
  
  private static int pairDistanceOrMax(ResultPoint first, ResultPoint second)
  {
    if ((first != null) && (second != null)) {
      return (int)Math.abs(first.getX() - second.getX());
    }
    // Integer.MAX_VALUE for a missing point keeps it out of the unscaled minimums, where the 0
    // from pairDistance would win.
    return Integer.MAX_VALUE;
  }
  
  @Override
  public Result decode(BinaryBitmap image)
    throws ChecksumException, FormatException, NotFoundException
  {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
    throws ChecksumException, FormatException, NotFoundException
  {
    // Passing false asks Detector for one symbol rather than all of them.
    Result[] results = decodeAll(image, hints, false);
    if ((results != null) && (results.length != 0))
    {
      Result result = results[0];
      if (result != null) {
        return result;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }
  
  @Override
  public void reset() {}
}
