/*
 * Copies at most a given number of bytes between streams, closing either one on request.
 */
package ss.util.files;

import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Copies up to max bytes and returns how many were copied. */
	public static long copy(InputStream in, OutputStream out, long max, boolean closeIn, boolean closeOut) throws Exception {
		long total = 0;
		byte[] buf = new byte[65536];
		try {
			int n;
			// Each read asks only for what is still allowed, so max 100000 reads 65536 and then
			// 34464. A read of 0 also ends the loop.
			while (total < max && (n = in.read(buf, 0, (int) Math.min(buf.length, max - total))) > 0) {
				out.write(buf, 0, n);
				total += n;
			}
		}
		finally {
			if (closeIn) {
				in.close();
			}
			if (closeOut) {
				out.close();
			}
		}
		return total;
	}
}
