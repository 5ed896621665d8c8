package ss.transcoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;

/** Converts tracks with ffmpeg (the ss.ffmpeg setting). */
public class Transcoder {

	/**
	 * Converts src to the format of cache's extension, writing to out as it comes and into cache,
	 * which is kept only when ffmpeg succeeds within seconds. Returns when the copy has ended.
	 */
	public static void transcodeAsync(File src, File cache, int seconds, OutputStream out) throws Exception {
		String name = cache.getName();
		// Output goes to a .part file first, so a failed or cut-short run leaves nothing at cache.
		File part = new File(cache.getPath() + ".part");
		// The format is cache's extension, e.g. "x.mp3" gives "mp3"; -vn drops any video stream.
		Process p = new ProcessBuilder(System.getProperty("ss.ffmpeg", "ffmpeg"), "-nostdin", "-v", "error", "-timelimit", "" + seconds,
				"-i", src.getPath(), "-vn", "-f", name.substring(name.lastIndexOf('.') + 1), "pipe:1").redirectError(Redirect.INHERIT)
				.start();
		boolean ok = false;
		try (InputStream in = p.getInputStream(); OutputStream f = new FileOutputStream(part)) {
			byte[] buf = new byte[65536];
			// Each chunk goes to both the part file and out, so the caller gets data before ffmpeg
			// ends.
			for (int n; (n = in.read(buf)) > 0;) {
				f.write(buf, 0, n);
				out.write(buf, 0, n);
			}
			ok = p.waitFor() == 0;
		}
		finally {
			p.destroy();
			// The rename is tried only on success; if it fails the part file is removed too.
			if (!(ok && part.renameTo(cache))) {
				part.delete();
			}
		}
		if (!ok) {
			throw new Exception("ffmpeg failed on " + src);
		}
	}
}
