/*
 * Runs two roles of the program in one process to test sites. It connects to its own server as a
 * remote source and checks that a saved site which turns out to be this server is dropped.
 * Connecting to a dead server must fail. It also tests the site list: listeners, passwords, saved
 * sites and discovered sites.
 */
package ss.sites;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.Random;

import org.eclipse.jetty.server.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ss.TestLib;
import ss.app.sources.NetSource;
import ss.app.sources.SourceFactory;
import ss.progress.ProgressTask;
import ss.server.SSServer;
import ss.server.SavedSites;
import ss.sources.Source;
import ss.sources.SourceManager;
import ss.tracks.Track;

public class SiteManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final SiteManager sm = SiteManager.instance;

	/**
	 * Builds a site with the given server ID, which may be null when unknown.
	 */
	static NetworkSite site(String url, String serverID) {
		NetworkSite s = new NetworkSite(new Site(url));
		s.serverID = serverID;
		return s;
	}

	static boolean saved(String url) {
		return SavedSites.instance.getAll().stream().anyMatch(s -> s.getURL().equals(url));
	}

	@Test
	public void connectsToAnotherCopyOfTheProgram() throws Exception {
		// Local source 0 with two files for the server to share.
		SourceFactory.loadSource(0, TestLib.folder(tmp.getRoot(), "a.mp3", "b.mp3"));
		Server server = SSServer.start();
		NetworkSite host = site("http://127.0.0.1:" + TestLib.port(server) + "/", null);
		try {
			NetSource remote = SourceFactory.createNetSource(host, new ProgressTask("connect"));
			// Tracks of the remote source map back to it.
			assertSame(remote, Source.getSource(remote.getAllTracks()[0]));
			// Connecting fills in the host's server ID and its name, which is the shared folder's
			// name.
			assertEquals(SSServer.uid, host.getServerID());
			assertEquals(tmp.getRoot().getName(), host.getServerName());
			assertEquals(2, remote.getCount());
			Track b = remote.getAllTracks()[1];
			// Remote tracks have no file path, only a URL served by the host.
			assertEquals("", b.getFilePath());
			assertArrayEquals(Files.readAllBytes(tmp.getRoot().toPath().resolve("b.mp3")), b.getURL().openStream().readAllBytes());
			try {
				// A second remote source cannot be opened while one is open.
				SourceFactory.createNetSource(host, new ProgressTask("again"));
				fail();
			}
			catch (Exception e) {
				assertEquals("Close Remote Source first", e.getMessage());
			}
			SourceManager.instance.closeSource(remote);

			SavedSites.instance.saveIf(site(host.getURL(), null));
			// A Random whose nextFloat always returns 0 fixes the random draw made during the
			// check.
			sm.random = new Random() {
				public float nextFloat() {
					return 0;
				}
			};
			sm.checkSavedSitesAsync();
			// The check runs on another thread, so this polls up to 100 times, 100 ms apart, about
			// 10 seconds in all.
			for (int i = 0; i < 100 && saved(host.getURL()); i++) {
				Thread.sleep(100);
			}
			assertFalse("a saved site of this server is dropped once checked", saved(host.getURL()));
		}
		finally {
			server.stop();
		}
		// With the server stopped, connecting must fail, and the thrown exception must be the one
		// recorded on the task.
		ProgressTask progress = new ProgressTask("dead");
		try {
			SourceFactory.createNetSource(host, progress);
			fail();
		}
		catch (Exception e) {
			assertSame(progress.getError(), e);
		}
		// The overload without a task returns null instead of throwing, and no remote source is
		// left open.
		assertNull(SourceFactory.createNetSource(host));
		assertFalse(Source.hasRemote());
	}

	@Test
	public void keepsTheSiteList() {
		int[] changes = { 0 };
		// Counts change notifications.
		SiteListener l = () -> changes[0]++;
		sm.addSiteListener(l);
		try {
			NetworkSite a = site("http://site-a.invalid:8990/", "A");
			// A visited site is stored, and listeners are told once.
			sm.visitingSite(a, true);
			assertSame(a, sm.findByURL(a.getURL()));
			assertEquals(1, changes[0]);
			a.setPassword("secret");
			NetworkSite again = site(a.getURL(), "A");
			again.setServerName("renamed");
			// Visiting the same URL again updates the stored site's server name.
			sm.visitingSite(again, false);
			assertEquals("renamed", sm.find(a).getServerName());
			NetworkSite withPassword = site(a.getURL(), "A");
			// setPassword copies the stored password onto another site object for the same URL.
			sm.setPassword(withPassword);
			assertEquals("secret", withPassword.getPassword());

			// Reloading shows the site was saved, and the available copy comes back with an empty
			// server name.
			SavedSites.load();
			assertTrue(saved(a.getURL()));
			assertEquals("", sm.getAvailableSites().stream().filter(s -> s.getURL().equals(a.getURL())).findFirst().get().getServerName());

			NetworkSite own = site("http://127.0.0.1:1/", SSServer.uid);
			SavedSites.instance.saveIf(own);
			// A site carrying this server's own ID is dropped from the site list and from the
			// saved sites.
			sm.visitingSite(own, true);
			assertNull(sm.find(own));
			assertFalse(saved(own.getURL()));

			NetworkSite b1 = site("http://site-b.invalid:8990/", "B"), b2 = site("http://site-c.invalid:8990/", "B");
			sm.addBonjourSite(b1);
			sm.addBonjourSite(b2);
			changes[0] = 0;
			// Removing server B drops both of its sites with a single notification, and leaves
			// site A in place.
			sm.bonjourServerRemoved("b", 8990, "B");
			assertEquals(1, changes[0]);
			assertNull(sm.find(b1));
			assertNull(sm.find(b2));
			assertNotNull(sm.find(a));
		}
		finally {
			sm.removeSiteListener(l);
			// Deletes the saved site so it does not carry over into other runs.
			SavedSites.instance.deleteSite("http://site-a.invalid:8990/");
		}
	}
}
