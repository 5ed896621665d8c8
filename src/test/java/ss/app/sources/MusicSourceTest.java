/*
 * Tests the music-app source: loading, uploading, renaming and connection checks. Each test starts
 * from a fresh library file of three entries, one of them a video, with the source registered as
 * source 0. Tests read the library file back to see what the script wrote.
 */
package ss.app.sources;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.TestLib;
import ss.progress.ProgressTask;
import ss.sources.SourceKind;
import ss.sources.SourceManager;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/** Runs on stubs/osascript, the Music app's stand-in, over the MUSIC_LIBRARY file. */
public class MusicSourceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final File library = new File(System.getenv("MUSIC_LIBRARY"));
	/**
	 * Kept so tearDown can restore the script path that one test changes.
	 */
	final String osascript = System.getProperty("ss.osascript");
	MusicSource music;

	@Before
	public void setUp() throws Exception {
		String dir = TestLib.folder(tmp.getRoot(), "a.mp3", "b.m4a", "clip.m4v", "new.mp3").getPath();
		// Each line holds a persistent ID, name, artist, album and path, separated by tabs.
		Files.writeString(library.toPath(), "ID1\tSong A\tArtist\tAlbum\t" + dir + "/a.mp3\nID2\tSong B\tArtist\tAlbum\t" + dir
				+ "/b.m4a\nID3\tClip\tArtist\tAlbum\t" + dir + "/clip.m4v\n");
		// Registered so lookups by id 0 find it; tearDown closes it and frees the slot.
		music = (MusicSource) SourceFactory.createSource(0, SourceKind.kAppleMusic, null);
		SourceManager.instance.sourceOpened(music);
	}

	@After
	public void tearDown() {
		System.setProperty("ss.osascript", osascript);
		SourceManager.instance.closeSource(music);
	}

	@Test
	public void loadsTheAppsTracksWithoutVideo() throws Exception {
		music.load();
		// The file has three entries but the source has two tracks, because the m4v clip is left
		// out.
		assertEquals(2, music.getCount());
		// Index 1 is Song B, so the entries keep the file's order.
		assertEquals("Song B", music.getAllTracks()[1].toString());
		assertEquals("ID2", music.getAllTracks()[1].getPersistentID());
		assertEquals("1.0 (stand-in)", music.test());
	}

	@Test
	public void uploadReachesTheAppAndTheSource() throws Exception {
		Track t = new Track(new File(tmp.getRoot(), "new.mp3"));
		// An empty string means the upload was accepted.
		assertEquals("", music.takeNewUpload(t));
		assertEquals(1, music.getCount());
		// The upload is written to the library under its assigned persistent ID, named by its file
		// name without the extension.
		assertTrue(Files.readString(library.toPath()).contains(t.getPersistentID() + "\tnew\t"));
		t.put(TrackElement.kName, "Renamed \"live\"");
		// The double quotes in the new name must survive being passed to the script and written
		// back.
		music.updateChangedTrack(t, new ProgressTask("update"));
		assertTrue(Files.readString(library.toPath()).contains(t.getPersistentID() + "\tRenamed \"live\"\t"));
	}

	@Test
	public void ok2AddRefusesVideoAndWhatTheParentRefuses() {
		// Plain mp3 passes, while both the m4v video and the m4b audiobook are refused.
		assertEquals("", music.ok2Add(new Track(new File("a.mp3"))));
		assertNotEquals("", music.ok2Add(new Track(new File("clip.m4v"))));
		assertNotEquals("", music.ok2Add(new Track(new File("book.m4b"))));
	}

	@Test
	public void connectionCheckPicksTheMessageForTheError() throws Exception {
		assertEquals("", music.checkITunesConnection(new ProgressTask("check"), false, false, false));
		assertEquals(2, music.getCount());
		// With the library file gone the script fails, and the generic communication message is
		// chosen.
		library.delete();
		assertTrue(music.checkITunesConnection(new ProgressTask("check"), false, false, false)
				.startsWith("Error communicating with iTunes."));
		File broken = new File(tmp.getRoot(), "osascript");
		// A script that prints the scripting-addition failure to stderr and exits with 1 makes the
		// check pick the other message.
		Files.writeString(broken.toPath(), "#!/bin/sh\necho 'Scripting addition failed to load' >&2\nexit 1\n");
		broken.setExecutable(true);
		System.setProperty("ss.osascript", broken.getPath());
		assertTrue(music.checkITunesConnection(new ProgressTask("check"), false, false, false)
				.startsWith("Error with broken scripting addition."));
	}

	@Test
	public void connectionCheckShowsItsDialogs() throws Exception {
		Display d = Display.getDefault();
		boolean[] stop = { false };
		// Enter is pressed every half second to close the success and error dialogs, so that
		// checkConnection can return.
		int[] seen = TestLib.pressEnterWhileDialogs(d, stop);
		assertEquals("", music.checkConnection(true, true));
		int success = seen[0];
		library.delete();
		assertTrue(music.checkConnection(true, true).startsWith("Error communicating"));
		stop[0] = true;
		// Dialogs must have been seen during the successful check and again during the failing
		// one.
		assertTrue(success > 0 && seen[0] > success);
	}
}
