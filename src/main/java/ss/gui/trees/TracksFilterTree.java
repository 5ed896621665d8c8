/*
 * Selects a track filter as a click would, by setting the shared choice.
 */
package ss.gui.trees;

import ss.filters.TrackFilterManager;

public class TracksFilterTree {

	public static void simulateClick(String filter) {
		TrackFilterManager.instance.selected = filter;
	}
}
