/*
 * Models one track as an enum-keyed map of metadata plus a set of flags, the id of its source and
 * an optional web URL. The file path lives in the kLocation element. The file, the format and the
 * video test are all derived from that path's extension.
 */
package ss.tracks;

import java.io.File;
import java.net.URL;
import java.util.EnumMap;
import java.util.EnumSet;

/** A track; kLocation holds its file path. */
public class Track {
	final EnumMap<TrackElement, Object> meta = new EnumMap<TrackElement, Object>(TrackElement.class);
	final EnumSet<TrackFlag> flags = EnumSet.noneOf(TrackFlag.class);
	public int sourceID;
	public URL url;

	public Track() {
	}

	/**
	 * Stores the absolute path, the name without its last extension ("one a.mp3" gives "one a")
	 * and the length in bytes, which is 0 for a missing file.
	 */
	public Track(File f) {
		String n = f.getName();
		put(TrackElement.kLocation, f.getAbsolutePath());
		put(TrackElement.kName, n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n);
		put(TrackElement.kSize, f.length());
	}

	/** A null value removes the element. */
	public void put(TrackElement e, Object v) {
		// Removing on null means an unset element and one set to null read back the same.
		if (v == null) {
			meta.remove(e);
		}
		else {
			meta.put(e, v);
		}
	}

	public Object getMetaObjectIf(TrackElement e) {
		return meta.get(e);
	}

	public String getPersistentID() {
		return (String) meta.get(TrackElement.kPersistentID);
	}

	public int getITunesID() {
		Integer id = (Integer) meta.get(TrackElement.kTrackID);
		// Gives -1 when the track has no track ID.
		return id == null ? -1 : id;
	}

	public String getFilePath() {
		Object p = meta.get(TrackElement.kLocation);
		return p == null ? "" : p.toString();
	}

	public File getFile() {
		String p = getFilePath();
		// An empty path gives null, so a track without a location, such as a web-only one, has no
		// file.
		return p.isEmpty() ? null : new File(p);
	}

	public File getFileExists() {
		File f = getFile();
		return f != null && f.exists() ? f : null;
	}

	public URL getURL() {
		return url;
	}

	public MediaKind.Format getFormat() {
		return MediaKind.Format.of(getFilePath());
	}

	public boolean hasVideo() {
		MediaKind.Format f = getFormat();
		return f != null && f.kind.isVideoKind();
	}

	public boolean getFlag(TrackFlag f) {
		return flags.contains(f);
	}

	public void setFlag(TrackFlag f) {
		flags.add(f);
	}

	public String toString() {
		Object n = meta.get(TrackElement.kName);
		// Falls back to the path, which is "" when no location is set.
		return n != null ? n.toString() : getFilePath();
	}
}
