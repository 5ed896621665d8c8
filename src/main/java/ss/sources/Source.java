/*
 * Base of every library: holds tracks, playlists and refused formats, and hands out iTunes IDs and
 * persistent IDs as tracks are added. Subclasses fill it in load; add, remove, close and the track
 * reads lock the instance, while the playlist list is handed out directly. Static helpers find
 * sources by slot in the source manager, 0 local and 1 remote.
 */
package ss.sources;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ss.playlists.Playlist;
import ss.progress.ProgressTask;
import ss.supersync.Globals;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/** A library of tracks and playlists, in the slot of its id. */
public abstract class Source {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	final int sourceID;
	protected File indexFile;
	protected String mainDir = "";
	final ArrayList<Track> tracks = new ArrayList<Track>();
	final ArrayList<Playlist> playlists = new ArrayList<Playlist>();
	final EnumSet<MediaKind.Format> disallowed = EnumSet.noneOf(MediaKind.Format.class);
	protected ProgressTask progressTask;
	/**
	 * Next iTunes ID to give; it only grows, even across close.
	 */
	int nextID = 1;

	public Source(int id) {
		sourceID = id;
	}

	public static Source getLocal() {
		return SourceManager.instance.getSource(0);
	}

	public static boolean hasRemote() {
		return SourceManager.instance.getSource(1) != null;
	}

	public static String sourceName(int id) {
		return id == 0 ? "local" : id == 1 ? "remote" : "source " + id;
	}

	public static Source getSource(Track t) {
		return SourceManager.instance.getSource(t.sourceID);
	}

	public void setIndexFile(File f) {
		indexFile = f;
	}

	public abstract void load() throws Exception;

	public synchronized void close() {
		tracks.clear();
		playlists.clear();
	}

	public synchronized void remove(Track t) {
		tracks.remove(t);
		for (Playlist p : playlists) {
			p.tracks.remove(t);
		}
	}

	public synchronized Track[] getAllTracks() {
		// A copy taken under the lock; later changes don't reach it.
		return tracks.toArray(new Track[0]);
	}

	public ArrayList<Playlist> getPlaylists() {
		return playlists;
	}

	public String getMainDirectoryPath() {
		return mainDir;
	}

	public File getTranscodeFileDest(Track t, String ext) {
		return new File(Globals.getTempDir(), t.getPersistentID() + ext);
	}

	public synchronized int getCount() {
		return tracks.size();
	}

	public boolean isReadOnly() {
		return false;
	}

	/** source 1 is the remote source */
	public boolean isRemote() {
		return sourceID == 1;
	}

	public String getName() {
		return indexFile != null ? indexFile.getName() : new File(mainDir).getName();
	}

	public int getSourceID() {
		return sourceID;
	}

	public void setProgressTask(ProgressTask p) {
		progressTask = p;
	}

	public void clearProgressTask() {
		progressTask = null;
	}

	protected ProgressTask progress() {
		// Without a set task, a new throwaway one named after the source is used.
		return progressTask != null ? progressTask : new ProgressTask(getName());
	}

	public boolean supportedMediaKind(MediaKind k) {
		return true;
	}

	public void disallowFormat(MediaKind.Format f) {
		disallowed.add(f);
	}

	/** "" when the track may be added, else why not. */
	public String ok2Add(Track t) {
		MediaKind.Format f = t.getFormat();
		// A track with no known format passes both checks; a disallowed format is refused before
		// its kind is checked.
		if (f != null && disallowed.contains(f)) {
			return "Format not allowed: " + f.ext;
		}
		if (f != null && !supportedMediaKind(f.kind)) {
			return "Unsupported kind: " + f.kind;
		}
		return "";
	}

	/**
	 * Adds the track when ok2Add accepts it, giving it this source's id, the next iTunes ID and a
	 * persistent ID when it has none. Returns "" or the refusal.
	 */
	public synchronized String add(Track t) {
		String err = ok2Add(t);
		if (!err.isEmpty()) {
			return err;
		}
		t.sourceID = sourceID;
		if (t.getITunesID() == -1) {
			t.put(TrackElement.kTrackID, nextID);
		}
		// Example: with nextID 1 a track without ID gets 1 and nextID becomes 2; one read with ID
		// 40 keeps it and nextID becomes 41, so IDs given later are above every ID seen.
		nextID = Math.max(nextID, t.getITunesID() + 1);
		if (t.getPersistentID() == null) {
			// Sixteen hex digits, eight from the path's hash and eight from the iTunes ID; %X
			// prints a negative hash as its unsigned 32-bit value.
			t.put(TrackElement.kPersistentID, String.format("%08X%08X", t.getFilePath().hashCode(), t.getITunesID()));
		}
		tracks.add(t);
		return "";
	}
}
