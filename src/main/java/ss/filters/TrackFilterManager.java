/*
 * Holds the one chosen track filter, All by default, shared program-wide.
 */
package ss.filters;

public enum TrackFilterManager {
	instance;

	public static final String kFilterAll = "All", kFilterRemote = "Remote";

	public String selected = kFilterAll;

	public void resetRadiosToDefault() {
		selected = kFilterAll;
	}
}
