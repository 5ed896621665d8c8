/*
 * Loads a library from a music folder: when the folder holds the .library.xml index it is read as
 * an iTunes library, otherwise the folder is scanned depth-first for files of known formats.
 * peekKind also tells a folder from an iTunes XML file by its first bytes.
 */
package ss.sources;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import ss.itunes.ITunesXMLReader;
import ss.progress.IProgress;
import ss.progress.ProgressTask;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.util.NuFiles;

/** A library of the music files in a folder, with an optional index file there. */
public class FileDirectorySource extends Source {
	/** The portable index: an iTunes-format XML library kept in the music folder. */
	public static final String kIndexName = ".library.xml";

	public FileDirectorySource(int id) {
		super(id);
	}

	public void setMainMusicDirectory(String dir) {
		mainDir = dir;
	}

	public SourceKind peekKind() throws Exception {
		if (indexFile.isDirectory()) {
			return SourceKind.kKindDiskLibrary;
		}
		try (InputStream in = new FileInputStream(indexFile)) {
			// Only the first 8192 bytes are checked, so the Tracks key must appear near the start.
			String head = new String(in.readNBytes(8192), "UTF-8");
			if (head.contains("<plist") && head.contains("<key>Tracks</key>")) {
				return SourceKind.kITunesLibrary;
			}
		}
		log.warn("Not a library: " + indexFile);
		return SourceKind.kKindUnknown;
	}

	public boolean loadPortableIndexFile(ProgressTask task) throws Exception {
		File f = new File(mainDir, kIndexName);
		if (!f.isFile()) {
			return false;
		}
		task.setTask("Reading index", f.getPath());
		new ITunesXMLReader().read(f, this);
		return true;
	}

	public boolean importMusicDirectoryFiles(IProgress task) {
		return scan(new File(mainDir), task);
	}

	/** Adds the folder's files of a known format; false when canceled. */
	protected boolean scan(File dir, IProgress task) {
		for (File f : NuFiles.list(dir)) {
			// Cancellation is checked before each entry, and a canceled subfolder scan stops every
			// level above it.
			if (task.getCanceled()) {
				return false;
			}
			if (f.isDirectory()) {
				if (!scan(f, task)) {
					return false;
				}
			}
			else if (MediaKind.Format.of(f.getName()) != null) {
				task.setTask("Scanning", f.getName());
				add(new Track(f));
			}
		}
		return true;
	}

	public void load() throws Exception {
		// An index file that is a folder becomes the music folder.
		if (indexFile != null && indexFile.isDirectory()) {
			setMainMusicDirectory(indexFile.getPath());
		}
		// With an index present the folder is not scanned at all.
		if (!loadPortableIndexFile(progress())) {
			importMusicDirectoryFiles(progress());
		}
	}
}
