package ss.tracks;

import java.util.ArrayList;
import java.util.Objects;

import ss.sources.Source;
import ss.sources.SourceManager;

public enum TrackManager {
	instance;

	/** Adds the track to the local source; "" or the refusal. */
	public String takeNewUpload(Track t) {
		// The local source decides whether to accept the track.
		return Source.getLocal().add(t);
	}

	/** The elements whose values differ, added to out (a new list when null). */
	public ArrayList<TrackElement> getMetaDifferences(Track a, Track b, ArrayList<TrackElement> out) {
		if (out == null) {
			out = new ArrayList<TrackElement>();
		}
		for (TrackElement e : TrackElement.values()) {
			// Two unset values count as equal, so only elements set on one side or with different
			// values are reported.
			if (!Objects.equals(a.getMetaObjectIf(e), b.getMetaObjectIf(e))) {
				out.add(e);
			}
		}
		return out;
	}

	public Track findByPersistentID(int sourceID, String id) {
		Source s = SourceManager.instance.getSource(sourceID);
		if (s != null && id != null) {
			// Linear scan where the first match wins; null when the source is not open or id is
			// null.
			for (Track t : s.getAllTracks()) {
				if (id.equals(t.getPersistentID())) {
					return t;
				}
			}
		}
		return null;
	}
}
