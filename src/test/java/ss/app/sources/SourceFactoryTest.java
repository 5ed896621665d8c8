/*
 * Tests how SourceFactory opens sources: an XML library file, a folder scanned recursively, and a
 * folder with a saved index. It also checks the refusal of a file that is no library, the creation
 * of each source kind and a headless source over media folders. Each load is checked to become the
 * local source.
 */
package ss.app.sources;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.TestLib;
import ss.filters.TrackFilterManager;
import ss.progress.ProgressTask;
import ss.sources.FileDirectorySource;
import ss.sources.HeadlessSource;
import ss.sources.MediaDirectory;
import ss.sources.Source;
import ss.sources.SourceKind;
import ss.tracks.MediaKind;
import ss.tracks.Track;
import ss.tracks.TrackElement;

public class SourceFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsAnITunesXMLLibrary() throws Exception {
		File xml = TestLib.xmlLibrary(tmp.getRoot());
		Source s = SourceFactory.loadSource(0, xml);
		assertTrue(s instanceof ITunesSource);
		assertSame(s, Source.getLocal());
		assertEquals(3, s.getCount());
		Track t = s.getAllTracks()[0];
		assertEquals("Song 0", t.getMetaObjectIf(TrackElement.kName));
		// The &amp; entity is decoded.
		assertEquals("Artist & Co", t.getMetaObjectIf(TrackElement.kArtist));
		assertEquals("PID0", t.getPersistentID());
		// The track ID comes from the file's key 101.
		assertEquals(101, t.getITunesID());
		// getFileExists returns the file only if it exists, so this shows that the file URL with
		// its escaped space resolves to the real file.
		assertEquals(new File(tmp.getRoot(), "one a.mp3"), t.getFileExists());
		assertEquals(2, s.getPlaylists().size());
		// The master playlist lists all three tracks.
		assertEquals(3, s.getPlaylists().get(0).getTrackArray().length);
		// Playlist entries are the very Track objects of the library, matched by track ID.
		assertSame(s.getAllTracks()[2], s.getPlaylists().get(1).getTrackArray()[0]);
	}

	@Test
	public void loadsAFolderOfMusicFiles() throws Exception {
		// Files in nested folders count but the .txt file does not, giving three tracks.
		TestLib.folder(tmp.getRoot(), "a.mp3", "sub/b.wav", "sub/deeper/c.m4a", "notes.txt");
		Source s = SourceFactory.loadSource(0, tmp.getRoot());
		assertEquals(FileDirectorySource.class, s.getClass());
		assertEquals(3, s.getCount());
		// Each scanned track gets its own positive track ID.
		assertEquals(3, Arrays.stream(s.getAllTracks()).mapToInt(Track::getITunesID).distinct().filter(i -> i > 0).count());
	}

	@Test
	public void refusesAFileThatIsNoLibrary() throws Exception {
		File txt = new File(TestLib.folder(tmp.getRoot(), "notes.txt"), "notes.txt");
		// peekKind sees no library in a text file, so createSource gives null and loadSource
		// throws.
		assertEquals(SourceKind.kKindUnknown, SourceFactory.peekKind(txt, 0));
		assertNull(SourceFactory.createSource(0, txt));
		try {
			SourceFactory.loadSource(0, txt);
			fail();
		}
		catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Invalid source file"));
		}
	}

	@Test
	public void createsEachKind() throws Exception {
		assertEquals(XMLSource.class, SourceFactory.createSource(0, SourceKind.kKindXML, null).getClass());
		assertEquals(HeadlessSource.class, SourceFactory.createSource(0, SourceKind.kHeadless, null).getClass());
		// The network source is created at id 1, the remote slot.
		assertEquals(NetSource.class, SourceFactory.createSource(1, SourceKind.kKindNetworkSuperSync, null).getClass());
		// No source is created for the cloud kind.
		assertNull(SourceFactory.createSource(0, SourceKind.kCloud, null));
		Source remote = SourceFactory.createRemoteXMLSource();
		assertTrue(remote instanceof XMLSource && remote.isRemote());
		try {
			// The iPod kind throws instead of returning null.
			SourceFactory.createSource(0, SourceKind.kKindIPod, null);
			fail();
		}
		catch (Exception e) {
			assertEquals("Unsupported iPod library", e.getMessage());
		}
	}

	@Test
	public void opensAFolderThroughItsPortableIndexElseByScanning() throws Exception {
		TestLib.folder(tmp.getRoot(), "a.mp3", "b.mp3", "c.mp3");
		// A filter chosen beforehand is reset to show all tracks after the scan.
		TrackFilterManager.instance.selected = TrackFilterManager.kFilterRemote;
		Source scanned = SourceFactory.fileDirectorySourceWithProgress(0, tmp.getRoot());
		assertEquals(3, scanned.getCount());
		assertSame(scanned, Source.getLocal());
		assertEquals(TrackFilterManager.kFilterAll, TrackFilterManager.instance.selected);
		// Writing the index under kIndexName lets the next open read it.
		SourceFactory.exportXML(scanned, new File(tmp.getRoot(), FileDirectorySource.kIndexName));
		new File(tmp.getRoot(), "c.mp3").delete();
		// There are still three tracks after c.mp3 was deleted, so the index was read instead of
		// scanning again.
		assertEquals(3, SourceFactory.fileDirectorySourceWithProgress(0, tmp.getRoot()).getCount());
	}

	@Test
	public void scanSkipsRefusedFormatsAndStopsWhenCanceled() throws Exception {
		TestLib.folder(tmp.getRoot(), "a.mp3", "book.m4b");
		FileDirectorySource s = new FileDirectorySource(0);
		s.setMainMusicDirectory(tmp.getRoot().getPath());
		// The m4b format is barred, leaving only a.mp3.
		s.disallowFormat(MediaKind.Format.kM4BFormat);
		assertTrue(s.importMusicDirectoryFiles(new ProgressTask("scan")));
		assertEquals(1, s.getCount());
		FileDirectorySource canceled = new FileDirectorySource(0);
		canceled.setMainMusicDirectory(tmp.getRoot().getPath());
		// A task that reports being canceled makes the scan return false and add nothing.
		assertFalse(canceled.importMusicDirectoryFiles(new ProgressTask("scan") {
			public boolean getCanceled() {
				return true;
			}
		}));
		assertEquals(0, canceled.getCount());
	}

	@Test
	public void createsAHeadlessSourceOverMediaFolders() throws Exception {
		TestLib.folder(tmp.getRoot(), "a.mp3");
		HeadlessSource h = SourceFactory.createHeadlessSource(0, Arrays.asList(new MediaDirectory(tmp.getRoot())), null);
		assertSame(h, Source.getLocal());
		// The headless source starts empty; tracks appear only after its folders are imported.
		assertEquals(0, h.getCount());
		h.importMusicDirectoryFiles(new ProgressTask("scan"));
		assertEquals(1, h.getCount());
	}
}
