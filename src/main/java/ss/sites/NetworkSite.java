/*
 * Adds a server's id, password and Bonjour flags to a site address, and derives host facts from
 * the URI.
 */
package ss.sites;

import java.net.URI;

/** A site on the network: another copy of the program's server. */
public class NetworkSite extends Site {
	public long lastVisitTime;
	public boolean isBonjour;
	public String serverID;
	boolean onlineBonjour;
	String password;

	public NetworkSite(Site s) {
		super(s.uri);
		serverName = s.serverName;
		// Copying from another NetworkSite also carries its id, Bonjour flags and password; a
		// plain Site gives only URI and name.
		if (s instanceof NetworkSite) {
			NetworkSite n = (NetworkSite) s;
			serverID = n.serverID;
			isBonjour = n.isBonjour;
			onlineBonjour = n.onlineBonjour;
			password = n.password;
		}
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public void setOnlineBonjour(boolean b) {
		onlineBonjour = b;
	}

	public boolean isOnlineBonjour() {
		return onlineBonjour;
	}

	/** The host is a loopback one. */
	public boolean isLocal() {
		String h = URI.create(uri).getHost();
		// Only localhost, 127.x.x.x and [::1] count; a URI with no host is not local.
		return h != null && (h.equals("localhost") || h.startsWith("127.") || h.equals("[::1]"));
	}

	public String getWebURL() {
		return uri;
	}

	public boolean canConnect() {
		return URI.create(uri).getHost() != null;
	}

	public boolean hasPassword() {
		return password != null;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String p) {
		password = p;
	}

	public int getPort() {
		int p = URI.create(uri).getPort();
		return p != -1 ? p : 80;
	}
}
