package ss.server;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import ss.app.sources.SourceFactory;
import ss.sources.Source;
import ss.supersync.Globals;
import ss.tracks.Track;
import ss.tracks.TrackManager;

/** Answers a web request with the file to send. */
public class WebAccessCGI {
	static final WebAccessCGI instance = new WebAccessCGI();

	public static WebAccessCGI getWebAccessCGIInstance() {
		return instance;
	}

	/**
	 * persistentID: that local track's file (null when unknown); /info: this server's id and name;
	 * /library.xml: the local library; else a page listing the local tracks.
	 */
	public File process(String uri, Map<String, String> params, String host, String userAgent) throws Exception {
		Source local = Source.getLocal();
		// A persistentID parameter takes precedence over the path. The lookup is in source 0, and
		// the result is null when no track has that ID.
		if (params.containsKey("persistentID")) {
			Track t = TrackManager.instance.findByPersistentID(0, params.get("persistentID"));
			return t == null ? null : t.getFileExists();
		}
		if (uri.equals("/info")) {
			File f = new File(Globals.getTempDir(), "info.txt");
			// key=value lines, which Client reads with Properties.load. The fixed temp name is
			// rewritten on each request.
			Files.writeString(f.toPath(), "uid=" + SSServer.uid + "\nname=" + local.getName() + "\n");
			return f;
		}
		if (uri.equals("/library.xml")) {
			return SourceFactory.exportXML(local, new File(Globals.getTempDir(), "library.xml"));
		}
		StringBuilder page = new StringBuilder("<html><body><h1>" + html(local.getName()) + "</h1><ul>\n");
		for (Track t : local.getAllTracks()) {
			String link = "/?persistentID=" + t.getPersistentID();
			// &amp; is the HTML form of the & that joins the query parameters.
			page.append("<li><a href=\"" + link + "\">" + html(t.toString()) + "</a> <a href=\"" + link
					+ "&amp;transcode=mp3\">mp3</a></li>\n");
		}
		File f = new File(Globals.getTempDir(), "index.html");
		Files.writeString(f.toPath(), page.append("</ul></body></html>\n"));
		return f;
	}

	static String html(String s) {
		// & is replaced first, so the entities added for < are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
