/*
 * Keeps the saved server list in memory and in a text file, rewriting the file after each change;
 * every access locks the single instance.
 */
package ss.server;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ss.sites.NetworkSite;
import ss.sites.Site;
import ss.util.log.DebugLog;

/** The sites the user visited, one URL a line in sites.txt under the ss.dataDir setting. */
public enum SavedSites {
	instance;

	final ArrayList<NetworkSite> sites = new ArrayList<NetworkSite>();

	static File file() {
		return new File(System.getProperty("ss.dataDir", System.getProperty("user.home") + "/.ss"), "sites.txt");
	}

	public static void load() {
		synchronized (instance) {
			// The list is cleared first, so a read failure leaves it empty or partly filled, and
			// the error is only logged.
			instance.sites.clear();
			try {
				if (file().exists()) {
					for (String l : Files.readAllLines(file().toPath())) {
						instance.sites.add(new NetworkSite(new Site(l)));
					}
				}
			}
			catch (Exception e) {
				DebugLog.report(e, "reading " + file());
			}
		}
	}

	public synchronized List<NetworkSite> getAll() {
		return new ArrayList<NetworkSite>(sites);
	}

	public synchronized void saveIf(NetworkSite s) {
		// Sites compare by URL, so a second site with the same URL is not saved.
		for (NetworkSite n : sites) {
			if (n.getURL().equals(s.getURL())) {
				return;
			}
		}
		sites.add(s);
		write();
	}

	public synchronized void deleteSite(String url) {
		if (sites.removeIf(s -> s.getURL().equals(url))) {
			write();
		}
	}

	void write() {
		ArrayList<String> lines = new ArrayList<String>();
		for (NetworkSite s : sites) {
			lines.add(s.getURL());
		}
		try {
			// The folder is created if needed; write errors are logged, not thrown.
			file().getParentFile().mkdirs();
			Files.write(file().toPath(), lines);
		}
		catch (Exception e) {
			DebugLog.report(e, "writing " + file());
		}
	}
}
