/*
 * Exports a source to XML and reads the file back into a new source. It checks that metadata, URLs
 * and playlists survive for each track, including a web-only track that has a URL and no file. It
 * also adds a track marked for removal.
 */
package ss.app.sources;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.TestLib;
import ss.itunes.ITunesXMLReader;
import ss.sources.Source;
import ss.tracks.Track;
import ss.tracks.TrackElement;
import ss.tracks.TrackFlag;
import ss.tracks.TrackManager;

public class XMLLibraryWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportedLibraryReadsBackTheSame() throws Exception {
		Source src = SourceFactory.loadSource(0, TestLib.xmlLibrary(tmp.newFolder()));
		Track web = new Track();
		web.url = new URL("http://127.0.0.1:1/?persistentID=W");
		web.put(TrackElement.kPersistentID, "W");
		// gone.mp3 is never created, so this track has a path but no file.
		Track removed = new Track(new File(tmp.getRoot(), "gone.mp3"));
		removed.setFlag(TrackFlag.kMarkForRemoval);
		src.add(web);
		src.add(removed);

		File out = SourceFactory.exportXML(src, tmp.newFile("export.xml"));
		// Read into a new source at id 1, while the original stays at 0.
		XMLSource back = new XMLSource(1);
		new ITunesXMLReader().read(out, back);

		Track[] a = src.getAllTracks(), b = back.getAllTracks();
		// The result is four tracks, not five: the track marked for removal, added last, is not
		// exported, while the web track is kept.
		assertEquals(4, b.length);
		for (int i = 0; i < b.length; i++) {
			// The message names the differing elements, if any.
			assertEquals(TrackManager.instance.getMetaDifferences(a[i], b[i], null).toString(), 0,
					TrackManager.instance.getMetaDifferences(a[i], b[i], null).size());
			assertEquals(a[i].getURL(), b[i].getURL());
		}
		// The value 5000000000 reads back as a Long; it would not fit an int.
		assertEquals(5000000000L, b[0].getMetaObjectIf(TrackElement.kSize));
		// Track 0's Disabled tag, <true/>, reads back as TRUE.
		assertEquals(Boolean.TRUE, b[0].getMetaObjectIf(TrackElement.kDisabled));
		assertEquals(2, back.getPlaylists().size());
		assertEquals("Favorites", back.getPlaylists().get(1).getName());
		assertFalse(back.getPlaylists().get(1).isMaster());
		// Playlist items resolve to the re-read tracks themselves.
		assertSame(b[2], back.getPlaylists().get(1).getTrackArray()[0]);
	}
}
