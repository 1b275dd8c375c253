package decoder;

import java.util.Map;

import k6.d_2;
import k6.f_2;

import o6.e_2;

import decoder.a_2;
import decoder.b_2;

/**
 * Decodes the codewords of a matrix barcode, applying Reed-Solomon error correction.
 */
public final class MatrixDecoder {

	private final q6.c_2 reedSolomon = new q6.c_2(q6.a_2.o);

	/**
	 * interleave 0 corrects all codewords together. 1 takes the even indices and 2 the odd ones,
	 * each with half the EC words. Only data codewords are written back.
	 */
	private void correctInterleaved(byte[] bytes,
									int start,
									int dataSize,
									int ecSize,
									int interleave) throws d_2 {
		int codewords = dataSize + ecSize;
		int divisor = interleave == 0 ? 1 : 2;
		// For example, 84 data and 40 EC with interleave 1 gives 124 codewords, of which 62 are
		// sampled with 20 EC.
		int[] messages = new int[codewords / divisor];
		for (int i = 0; i < codewords; i++) {
			if (interleave == 0 || i % 2 == (interleave - 1)) {
				messages[i / divisor] = bytes[i + start] & 0xFF;
			}
		}
		try {
			reedSolomon.a(messages, ecSize / divisor);
		} catch (q6.d_2 rse) {
			// A Reed-Solomon failure surfaces as this decoder's d_2.
			throw d_2.a();
		}
		for (int i = 0; i < dataSize; i++) {
			if (interleave == 0 || i % 2 == (interleave - 1)) {
				bytes[i + start] = (byte) messages[i / divisor];
			}
		}
	}

	public e_2 decode(o6.b_2 bits, Map<k6.e_2,?> hints) throws d_2, f_2 {
		a_2 parser = new a_2(bits);
		byte[] bytes = parser.a();

		// The first 20 codewords (10 data, 10 EC) are corrected before their low four bits are
		// used.
		correctInterleaved(bytes, 0, 10, 10, 0);

		int allBytes = bytes[0] & 0x0F;
		int length;

		// Layouts 2 to 4 carry 84 data codewords and layout 5 carries 68. Anything else is
		// rejected with f_2.
		switch (allBytes) {
			case 2:
			case 3:
			case 4:
				correctInterleaved(bytes, 20, 84, 40, 1);
				correctInterleaved(bytes, 20, 84, 40, 2);
				length = 94;
				break;

			case 5:
				correctInterleaved(bytes, 20, 68, 56, 1);
				correctInterleaved(bytes, 20, 68, 56, 2);
				length = 78;
				break;

			default:
				throw f_2.a();
		}

		// The output is the 10 leading data codewords followed by the later data, for example 10 +
		// 84 = 94. The EC codewords at 10 to 19 are dropped.
		byte[] correctedBytes = new byte[length];
		System.arraycopy(bytes, 0, correctedBytes, 0, 10);
		System.arraycopy(bytes, 20, correctedBytes, 10, correctedBytes.length - 10);

		return b_2.a(correctedBytes, allBytes);
	}

}
