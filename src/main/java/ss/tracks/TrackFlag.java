/*
 * Track states; the only one marks a track for removal.
 */
package ss.tracks;

public enum TrackFlag {
	kMarkForRemoval
}
