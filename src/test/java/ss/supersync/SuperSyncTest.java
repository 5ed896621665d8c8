/*
 * Launches the application against a temporary library and checks its window. SuperSync.main runs
 * the SWT event loop, so the UI is inspected and closed from a timer callback or a dialog helper,
 * and the assertions run only after main returns.
 */
package ss.supersync;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;

import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.TestLib;

public class SuperSyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startOpensTheLibraryWindowAndServesIt() throws Exception {
		TestLib.folder(tmp.getRoot(), "a.mp3", "sub/b.wav");
		int port;
		// Binding port 0 picks a free port; it is released and passed through ss.port before main
		// starts.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("ss.port", "" + port);
		Display d = Display.getDefault();
		String[] seen = new String[2];
		d.timerExec(500, new Runnable() {
			public void run() {
				if (d.getShells().length == 0) {
					// Re-arms itself until the window exists.
					d.timerExec(500, this);
					return;
				}
				seen[0] = d.getShells()[0].getText();
				try {
					seen[1] = "" + TestLib.get("http://127.0.0.1:" + port + "/").getResponseCode();
				}
				catch (Exception e) {
					seen[1] = e.toString();
				}
				// Closing the shell lets main return.
				d.getShells()[0].close();
			}
		});
		try {
			SuperSync.main(new String[] { tmp.getRoot().getPath() });
		}
		finally {
			// Reset even if main throws.
			System.setProperty("ss.port", "0");
		}
		// Both files count, including the one in sub.
		assertEquals(tmp.getRoot().getName() + " - 2 tracks", seen[0]);
		assertEquals("200", seen[1]);
	}

	@Test
	public void startShowsALibraryThatCannotBeOpened() throws Exception {
		File txt = new File(TestLib.folder(tmp.getRoot(), "notes.txt"), "notes.txt");
		int[] seen = TestLib.pressEnterWhileDialogs(Display.getDefault(), new boolean[1]);
		SuperSync.main(new String[] { txt.getPath() });
		// At least one dialog must have been dismissed.
		assertTrue(seen[0] > 0);
	}
}
