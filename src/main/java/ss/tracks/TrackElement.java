/*
 * Lists the metadata a track can carry, each tied to the Java type of its value and to the key
 * naming it in the XML library.
 */
package ss.tracks;

import java.util.Date;

/** Track metadata, each with its type and iTunes XML key. */
public enum TrackElement {
	kTrackID("Track ID", Integer.class), kName("Name", String.class), kArtist("Artist", String.class),
	/**
	 * kSize is a Long, so sizes above the int range, such as 5000000000 bytes, fit.
	 */
	kAlbum("Album", String.class), kPersistentID("Persistent ID", String.class), kSize("Size", Long.class),
	kTotalTime("Total Time", Integer.class), kDateAdded("Date Added", Date.class),
	kDisabled("Disabled", Boolean.class), kLocation("Location", String.class);

	final String xml;
	public final Class<?> typ;

	TrackElement(String xml, Class<?> typ) {
		this.xml = xml;
		this.typ = typ;
	}

	public String xmlName() {
		return xml;
	}
}
