/*
 * Builds test fixtures: folders of small media files, and an XML library with two playlists whose
 * tracks point at such files. It also reads a Jetty server's bound port and makes GET requests.
 * Its last helper drives SWT dialogs by posting Enter key events on a repeating timer.
 */
package ss;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/** Small libraries for the tests. */
public class TestLib {

	/** Files of a few bytes under root; ".wav" names get half a second of real WAV. */
	public static File folder(File root, String... names) throws Exception {
		for (String n : names) {
			File f = new File(root, n);
			// Creates parent folders, so names such as "sub/deeper/c.m4a" work.
			f.getParentFile().mkdirs();
			if (n.endsWith(".wav")) {
				// 8000 Hz, 16-bit, mono, signed, little-endian. 4000 frames of 2 bytes use the
				// 8000 zero bytes, half a second of silence.
				AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
				AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), fmt, 4000),
						AudioFileFormat.Type.WAVE, f);
			}
			else {
				// Other files hold text that includes their own name, so their contents differ and
				// downloads can be compared byte for byte.
				Files.writeString(f.toPath(), "data " + n);
			}
		}
		return root;
	}

	/** An iTunes XML library of three tracks (files in dir) and two playlists. */
	public static File xmlLibrary(File dir) throws Exception {
		// Creates the three files the tracks point at.
		folder(dir, "one a.mp3", "two.m4a", "three.mp3");
		String[] names = { "one a.mp3", "two.m4a", "three.mp3" };
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC "
				+ "\"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict><key>Major Version</key><integer>1</integer><key>Tracks</key><dict>\n");
		for (int i = 0; i < 3; i++) {
			// Track IDs run from 101 to 103, and each size is beyond the int range. Only track 0
			// is disabled, since the tag prints as <true/> or <false/>. The location is a file URL
			// with the raw, percent-encoded path, so the space in "one a.mp3" stays escaped.
			x.append("<key>" + (101 + i) + "</key><dict><key>Track ID</key><integer>" + (101 + i) + "</integer>"
					+ "<key>Name</key><string>Song " + i + "</string><key>Artist</key><string>Artist &amp; Co</string>"
					+ "<key>Album</key><string>Album</string><key>Persistent ID</key><string>PID" + i + "</string>"
					+ "<key>Size</key><integer>5000000000</integer><key>Total Time</key><integer>" + (1000 * i) + "</integer>"
					+ "<key>Date Added</key><date>2020-01-02T03:04:05Z</date><key>Disabled</key><" + (i == 0) + "/>"
					+ "<key>Location</key><string>file://localhost" + new File(dir, names[i]).toURI().getRawPath()
					+ "</string></dict>\n");
		}
		x.append("</dict><key>Playlists</key><array>\n");
		// The master playlist holds all three tracks; Favorites holds only track 103.
		x.append(playlist("Library", true, 101, 102, 103)).append(playlist("Favorites", false, 103));
		File f = new File(dir, "Library.xml");
		Files.writeString(f.toPath(), x.append("</array></dict></plist>\n"));
		return f;
	}

	static String playlist(String name, boolean master, int... ids) {
		String s = "<dict><key>Name</key><string>" + name + "</string><key>Master</key><" + master + "/>"
				+ "<key>Playlist ID</key><integer>" + name.length() + "</integer><key>Playlist Persistent ID</key><string>PL"
				+ name + "</string><key>All Items</key><true/><key>Playlist Items</key><array>";
		for (int id : ids) {
			s += "<dict><key>Track ID</key><integer>" + id + "</integer></dict>";
		}
		return s + "</array></dict>\n";
	}

	/** The server's port, for its first connector. */
	public static int port(Server s) {
		// getLocalPort gives the port the connector actually bound.
		return ((ServerConnector) s.getConnectors()[0]).getLocalPort();
	}

	/** An answered GET. */
	public static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Asking for the response code sends the request and waits for the answer, so its headers
		// and status are ready for the caller.
		c.getResponseCode();
		return c;
	}

	/**
	 * Presses Enter on the UI thread every half second until stopped; the returned array's first
	 * element counts how often a shell (a dialog's parent) was open then.
	 */
	public static int[] pressEnterWhileDialogs(Display d, boolean[] stop) {
		int[] seen = { 0 };
		// The one-element arrays let this anonymous class and the caller share the counter and the
		// stop flag.
		d.timerExec(500, new Runnable() {
			public void run() {
				if (stop[0]) {
					return;
				}
				// Counted before the keys are posted, so it records whether a dialog was up at
				// this tick.
				if (d.getShells().length > 0) {
					seen[0]++;
				}
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event e = new Event();
					e.type = type;
					e.character = SWT.CR;
					e.keyCode = SWT.CR;
					d.post(e);
				}
				// Re-arms itself every half second; once stop is set it returns early, and the
				// timer chain ends.
				d.timerExec(500, this);
			}
		});
		return seen;
	}
}
