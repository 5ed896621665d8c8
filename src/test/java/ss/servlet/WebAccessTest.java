/*
 * Serves a folder holding one WAV file through the program's web server. It checks the page
 * listing the track, and a raw download with no-cache headers. It also checks an MP3 transcode
 * that is cached and later sent with its length, and 500 errors for a bad format and an unknown
 * track.
 */
package ss.servlet;

import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.TestLib;
import ss.app.sources.SourceFactory;
import ss.server.SSServer;
import ss.sources.Source;
import ss.tracks.Track;

public class WebAccessTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void servesPageFilesAndTranscodedCopies() throws Exception {
		Source src = SourceFactory.loadSource(0, TestLib.folder(tmp.getRoot(), "tone.wav"));
		Track t = src.getAllTracks()[0];
		// The cache path of the MP3 copy; it is deleted at the end, so later runs start without
		// it.
		File cache = src.getTranscodeFileDest(t, ".mp3");
		Server server = SSServer.start();
		String root = "http://127.0.0.1:" + TestLib.port(server) + "/";
		try {
			String page = new String(TestLib.get(root).getInputStream().readAllBytes());
			// The page links the track by its name and offers an mp3 transcode, with & escaped as
			// &amp; in the HTML.
			assertTrue(page.contains(">tone</a>") && page.contains("persistentID=" + t.getPersistentID() + "&amp;transcode=mp3"));

			HttpURLConnection file = TestLib.get(root + "?persistentID=" + t.getPersistentID());
			// The content type follows the .wav name.
			assertEquals("audio/x-wav", file.getContentType());
			assertEquals("no-cache, no-store, must-revalidate", file.getHeaderField("Cache-Control"));
			assertArrayEquals(Files.readAllBytes(t.getFile().toPath()), file.getInputStream().readAllBytes());

			byte[] mp3 = TestLib.get(root + "?persistentID=" + t.getPersistentID() + "&transcode=mp3").getInputStream().readAllBytes();
			// An MP3 starts either with an ID3 tag ('I') or with a frame sync byte of 0xff.
			assertTrue(mp3.length > 0 && (mp3[0] == 'I' || (mp3[0] & 0xff) == 0xff));
			// The streamed bytes equal the cached file, so the copy was kept.
			assertArrayEquals(mp3, Files.readAllBytes(cache.toPath()));
			// A second request finds the cached copy and sends its length up front.
			assertEquals("" + mp3.length, TestLib.get(root + "?persistentID=" + t.getPersistentID() + "&transcode=mp3")
					.getHeaderField("Content-Length"));

			// A format containing a slash is rejected.
			assertEquals(500, TestLib.get(root + "?persistentID=" + t.getPersistentID() + "&transcode=a/b").getResponseCode());
			assertEquals(500, TestLib.get(root + "?persistentID=unknown").getResponseCode());
		}
		finally {
			server.stop();
			cache.delete();
		}
	}
}
