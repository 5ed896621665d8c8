package ss.util;

import java.io.File;
import java.util.Arrays;

public class NuFiles {

	/** The folder's entries sorted, empty (never null) when it can't be listed. */
	public static File[] list(File dir) {
		File[] l = dir.listFiles();
		// listFiles gives null for a non-folder or when the folder cannot be read.
		if (l == null) {
			return new File[0];
		}
		Arrays.sort(l);
		return l;
	}
}
