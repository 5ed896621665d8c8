/*
 * Holds a playlist's name, IDs, flags and tracks in order; the track list is public and changed in
 * place by readers and sources.
 */
package ss.playlists;

import java.util.ArrayList;

import ss.tracks.Track;

public class Playlist {
	public String name = "", persistentID = "";
	public int id;
	public boolean master, allItems;
	public final ArrayList<Track> tracks = new ArrayList<Track>();

	public Track[] getTrackArray() {
		// A copy, so later list changes don't affect it.
		return tracks.toArray(new Track[0]);
	}

	public String getName() {
		return name;
	}

	public boolean isMaster() {
		return master;
	}

	public int getID() {
		return id;
	}

	public String getPersistentID() {
		return persistentID;
	}

	public boolean isAllItems() {
		return allItems;
	}

	public String toString() {
		return name;
	}
}
