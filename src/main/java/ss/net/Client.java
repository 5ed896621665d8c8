/*
 * Fetches a server's info and library over HTTP, each request opening a new connection kept in a
 * field until close disconnects it.
 */
package ss.net;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import ss.gui.dialog.CredentialProvider;
import ss.sites.NetworkSite;
import ss.sites.Site;

/** Talks to another copy of the program's server. */
public class Client {
	final Site site;
	HttpURLConnection con;

	public Client(Site site, CredentialProvider credentials) {
		this.site = site;
	}

	InputStream get(String path) throws Exception {
		con = (HttpURLConnection) new URL(new URL(site.getURL()), path).openConnection();
		// Connecting may take 5 seconds and each read 30 before the call fails.
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		// Any status but 200 throws, with the URL, code and message.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception(site.getURL() + path + ": " + con.getResponseCode() + " " + con.getResponseMessage());
		}
		return con.getInputStream();
	}

	/** The server's uid and name, which a NetworkSite takes. */
	public Properties getServerInfo() throws Exception {
		Properties p = new Properties();
		try (InputStream in = get("/info")) {
			p.load(in);
		}
		// Only a NetworkSite takes the name, defaulting to empty, and the uid, which stays null
		// when missing.
		if (site instanceof NetworkSite) {
			((NetworkSite) site).setServerName(p.getProperty("name", ""));
			((NetworkSite) site).serverID = p.getProperty("uid");
		}
		return p;
	}

	/** Saves the server's library XML to f. */
	public void saveLibrary(File f) throws Exception {
		try (InputStream in = get("/library.xml")) {
			// An existing file at f is overwritten.
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public void close() {
		if (con != null) {
			con.disconnect();
		}
	}
}
