/*
 * Parses an iTunes plist library with DOM: each Tracks entry becomes a Track whose elements are
 * matched by XML key and converted by type, then each playlist is rebuilt from the tracks the
 * source accepted. Small helpers walk child elements and pair dict keys with their values.
 */
package ss.itunes;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ss.playlists.Playlist;
import ss.sources.Source;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/** Reads an iTunes plist library (Tracks and Playlists) into a source. */
public class ITunesXMLReader {

	/** file://localhost/ location -> path, %XX decoded. */
	public static String locationToAbsoluteFilePath(String loc) {
		String p = loc.replaceFirst("^file://(localhost)?", "");
		return new File(URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8)).getPath();
	}

	/** Returns how many tracks the source took. The external DTD is not loaded. */
	public int read(File f, Source src) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element plist = dbf.newDocumentBuilder().parse(f).getDocumentElement();
		// The plist's first child element is the top-level dict.
		Map<String, Element> lib = dict(children(plist).get(0));
		HashMap<String, Track> byID = new HashMap<String, Track>();
		for (Map.Entry<String, Element> te : dict(lib.get("Tracks")).entrySet()) {
			Track t = new Track();
			for (Map.Entry<String, Element> e : dict(te.getValue()).entrySet()) {
				for (TrackElement el : TrackElement.values()) {
					if (el.xmlName().equals(e.getKey())) {
						t.put(el, value(el, e.getValue()));
					}
				}
			}
			String loc = t.getFilePath();
			// A location without the file: scheme is kept as the track's URL and removed as a
			// path; a file location is turned into a local path.
			if (!loc.isEmpty() && !loc.startsWith("file:")) {
				t.url = new URL(loc);
				t.put(TrackElement.kLocation, null);
			}
			else if (!loc.isEmpty()) {
				t.put(TrackElement.kLocation, locationToAbsoluteFilePath(loc));
			}
			// Only accepted tracks are indexed by their Tracks key, so playlist items pointing at
			// refused tracks are dropped.
			if (src.add(t).isEmpty()) {
				byID.put(te.getKey(), t);
			}
		}
		for (Element pe : children(lib.get("Playlists"))) {
			Map<String, Element> pd = dict(pe);
			Playlist p = new Playlist();
			// Name and Playlist ID must be present; the persistent ID may be missing and then
			// becomes empty.
			p.name = pd.get("Name").getTextContent();
			p.id = Integer.parseInt(pd.get("Playlist ID").getTextContent());
			p.persistentID = pd.containsKey("Playlist Persistent ID") ? pd.get("Playlist Persistent ID").getTextContent() : "";
			p.master = isTrue(pd.get("Master"));
			p.allItems = isTrue(pd.get("All Items"));
			for (Element item : children(pd.get("Playlist Items"))) {
				Track t = byID.get(dict(item).get("Track ID").getTextContent());
				if (t != null) {
					p.tracks.add(t);
				}
			}
			src.getPlaylists().add(p);
		}
		return byID.size();
	}

	static boolean isTrue(Element e) {
		// Plist booleans are empty true or false elements, so the tag name is the value.
		return e != null && e.getTagName().equals("true");
	}

	static Object value(TrackElement el, Element v) throws Exception {
		String s = v.getTextContent();
		if (el.typ == Integer.class) {
			return Integer.valueOf(s);
		}
		if (el.typ == Long.class) {
			return Long.valueOf(s);
		}
		if (el.typ == Date.class) {
			return ITunesUtil.dateFormat.parse(s);
		}
		if (el.typ == Boolean.class) {
			return isTrue(v);
		}
		return s;
	}

	static ArrayList<Element> children(Element e) {
		ArrayList<Element> l = new ArrayList<Element>();
		// A null element yields an empty list, so a missing Playlists or Playlist Items key means
		// none.
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				l.add((Element) n);
			}
		}
		return l;
	}

	/** A plist dict: each key element and the value after it. */
	static Map<String, Element> dict(Element e) {
		ArrayList<Element> c = children(e);
		LinkedHashMap<String, Element> m = new LinkedHashMap<String, Element>();
		// Children pair up as key then value; an odd last child is ignored.
		for (int i = 0; i + 1 < c.size(); i += 2) {
			m.put(c.get(i).getTextContent(), c.get(i + 1));
		}
		return m;
	}
}
