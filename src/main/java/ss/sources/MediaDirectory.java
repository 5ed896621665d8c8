package ss.sources;

import java.io.File;

/** A folder of media files. */
public class MediaDirectory {
	/**
	 * HeadlessSource scans it recursively.
	 */
	public final File dir;

	public MediaDirectory(File dir) {
		this.dir = dir;
	}
}
