package ss.sources;

import java.util.HashMap;

/** One open source per id: 0 is the local source, 1 the remote one. */
public enum SourceManager {
	instance;

	final HashMap<Integer, Source> sources = new HashMap<Integer, Source>();

	public synchronized void sourceOpened(Source s) {
		// A second source with the same id replaces the first in its slot.
		sources.put(s.getSourceID(), s);
	}

	public void notifySourceOpening(Source s) {
		s.log.info("Opening " + s.getName());
	}

	/** Frees the slot if it holds s, then closes s. */
	public void closeSource(Source s) {
		synchronized (this) {
			// The two-argument remove leaves the slot alone when another source with this id has
			// replaced s.
			sources.remove(s.getSourceID(), s);
		}
		// Closing runs outside the lock, so a slow close does not hold up getSource.
		s.close();
	}

	public synchronized Source getSource(int id) {
		return sources.get(id);
	}
}
