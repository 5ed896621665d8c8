/*
 * Holds a server URL and name, ordered by URL text and shown by the site manager's display name.
 */
package ss.sites;

/** A server's address; uri is the plain URL. */
public class Site implements Comparable<Site> {
	public final String uri;
	String serverName = "";

	public Site(String uri) {
		this.uri = uri;
	}

	public String getURL() {
		return uri;
	}

	public String getServerName() {
		return serverName;
	}

	public int compareTo(Site o) {
		return uri.compareTo(o.uri);
	}

	public String toString() {
		return SiteManager.instance.getDisplayName(this);
	}
}
