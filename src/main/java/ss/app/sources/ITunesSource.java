/*
 * Holds a library read from an iTunes plist file, at the set XML path or else the index file.
 * Reading records the file's modification time so a later check can tell whether it changed, and
 * the Music app action queue is made on first use and then reused.
 */
package ss.app.sources;

import java.io.File;
import java.util.ArrayList;

import ss.itunes.ITunesActionQueue;
import ss.itunes.ITunesXMLReader;
import ss.progress.IProgress;
import ss.sources.Source;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/** A library read from an iTunes XML file. */
public class ITunesSource extends Source {
	protected ITunesActionQueue actionQueue;
	protected boolean checkInProgress;
	protected boolean connectionOK;
	String xmlPath;
	long lastRead;

	public ITunesSource() {
		this(0);
	}

	public ITunesSource(int id) {
		super(id);
	}

	public ITunesActionQueue getITunesUpdater() {
		// The first call creates the queue and later calls return that same one.
		if (actionQueue == null) {
			actionQueue = new ITunesActionQueue();
		}
		return actionQueue;
	}

	protected void connectionTested(boolean ok) {
		connectionOK = ok;
	}

	/** "" when the library XML can be read, else the problem. */
	public String checkITunesConnection(IProgress progress, boolean waitXML, boolean alertOnSuccess, boolean alertOnFailure) {
		// Only the file's presence is checked; an empty message counts as a working connection and
		// is recorded as such.
		String msg = getXMLExists() ? "" : "The library XML file is missing: " + activeXMLPath();
		connectionTested(msg.isEmpty());
		return msg;
	}

	public int importITunesXML(boolean setLibrary, IProgress progress) throws Exception {
		progress.setTask("Reading iTunes Library", activeXMLPath());
		File f = new File(activeXMLPath());
		// The time is taken before reading, so checkXMLChanged reports any write after it;
		// File.lastModified gives 0 for a missing file.
		lastRead = f.lastModified();
		new ITunesXMLReader().read(f, this);
		return getCount();
	}

	public void load() throws Exception {
		importITunesXML(true, progress());
	}

	protected String activeXMLPath() {
		return xmlPath != null ? xmlPath : indexFile.getPath();
	}

	protected boolean checkXMLChanged() {
		return new File(activeXMLPath()).lastModified() != lastRead;
	}

	public void setITunesXMLPath(String path) {
		xmlPath = path;
	}

	public boolean getXMLExists() {
		return new File(activeXMLPath()).isFile();
	}

	public String canUpdateMetaData() {
		return "";
	}

	protected ArrayList<Track> deleteCloudTracks(ArrayList<Track> list, IProgress p) throws Exception {
		for (Track t : list) {
			p.setTask("Deleting", t.toString());
			remove(t);
		}
		return list;
	}

	/** The existing track takes the new one's metadata and file. */
	public Track replaceTrack(Track existingTrack, Track newTrack, File newFile) throws Exception {
		for (TrackElement e : TrackElement.values()) {
			// Track ID and persistent ID stay the existing track's so playlists and lookups keep
			// finding it; elements the new track lacks keep their old values.
			if (e != TrackElement.kTrackID && e != TrackElement.kPersistentID && newTrack.getMetaObjectIf(e) != null) {
				existingTrack.put(e, newTrack.getMetaObjectIf(e));
			}
		}
		existingTrack.put(TrackElement.kLocation, newFile.getAbsolutePath());
		return existingTrack;
	}
}
