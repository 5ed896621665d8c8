package ss.util.files;

import java.io.File;

public class FileCompare {

	/** Where the two paths part, e.g. "/a/b/[c.mp3 | d.mp3]". */
	public static String compareFilePaths(File a, File b) {
		// valueOf turns a null file into "null" instead of throwing.
		String x = String.valueOf(a), y = String.valueOf(b);
		int i = 0;
		while (i < x.length() && i < y.length() && x.charAt(i) == y.charAt(i)) {
			i++;
		}
		return x.substring(0, i) + "[" + x.substring(i) + " | " + y.substring(i) + "]";
	}
}
