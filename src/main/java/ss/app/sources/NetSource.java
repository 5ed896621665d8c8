/*
 * Loads another server's library by fetching its info and library XML into a temporary file,
 * reading that into this source, then pointing every track at the server by URL.
 */
package ss.app.sources;

import java.io.File;
import java.net.URL;

import ss.gui.dialog.CredentialProvider;
import ss.itunes.ITunesXMLReader;
import ss.net.Client;
import ss.sites.NetworkSite;
import ss.sites.SiteManager;
import ss.sources.Source;
import ss.supersync.Globals;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/** The library of another copy of the program, read over HTTP. */
public class NetSource extends Source {
	final NetworkSite site;

	public NetSource(int id) {
		this(null, id);
	}

	public NetSource(NetworkSite site, int id) {
		super(id);
		this.site = site;
	}

	public NetworkSite getSite() {
		return site;
	}

	public String getName() {
		return SiteManager.instance.getDisplayName(site);
	}

	public void load() throws Exception {
		doConnectBlock();
	}

	/** Reads the server's info and library; each track's URL is on that server. */
	public void doConnectBlock() throws Exception {
		Client c = new Client(site, new CredentialProvider(site));
		File f = File.createTempFile("remote", ".xml", Globals.getTempDir());
		try {
			c.getServerInfo();
			c.saveLibrary(f);
			new ITunesXMLReader().read(f, this);
		}
		finally {
			c.close();
			f.delete();
		}
		for (Track t : getAllTracks()) {
			t.url = new URL(new URL(site.getURL()), "/?persistentID=" + t.getPersistentID());
			t.put(TrackElement.kLocation, null);
		}
	}
}
