package ss.sources;

import java.util.ArrayList;
import java.util.Collection;

import ss.progress.IProgress;

/** A library of the files in its media folders, run with no window. */
public class HeadlessSource extends FileDirectorySource {
	final ArrayList<MediaDirectory> dirs = new ArrayList<MediaDirectory>();

	public HeadlessSource(int id) {
		super(id);
	}

	public void setMediaDirectories(Collection<MediaDirectory> d) {
		// Replaces the folder list rather than adding to it.
		dirs.clear();
		dirs.addAll(d);
	}

	/**
	 * Scans the media folders in order instead of mainDir; a cancel skips the rest.
	 */
	public boolean importMusicDirectoryFiles(IProgress task) {
		for (MediaDirectory d : dirs) {
			if (!scan(d.dir, task)) {
				return false;
			}
		}
		return true;
	}
}
