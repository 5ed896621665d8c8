/*
 * Writes a Source's tracks and playlists to a plist XML file in the iTunes library layout, using a
 * SAX DataWriter subclass. export(Source, File) replaces the target file and passes a FileWriter
 * to export(Source, Writer). That method writes a header dict, then a track dict keyed by iTunes
 * ID with the location first and every other non-null TrackElement after it. Each value goes
 * through trackElement, which picks the plist element from the element's declared type. Playlists
 * follow, each referring to its tracks only by Track ID. export(Source) alone always throws.
 */
package ss.app.sources;

import com.megginson.sax.DataWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URI;
import java.util.Date;

import ss.itunes.ITunesUtil;
import ss.itunes.ITunesXMLReader;
import ss.platform.Platform;
import ss.playlists.Playlist;
import ss.sources.Source;
import ss.supersync.Version;
import ss.tracks.Track;
import ss.tracks.TrackElement;
import ss.tracks.TrackFlag;
import ss.util.files.FileCompare;

/** Functionality for iTunes Export Feature. */
class XMLLibraryWriter {

	/**
	 * Each helper writes a key element followed by its value element, the key/value pairing a
	 * plist dict needs.
	 */
	public class ITunesXMLWriter extends DataWriter {

		public ITunesXMLWriter(Writer w) {
			super(w);
		}
		public void key(String s) throws org.xml.sax.SAXException { dataElement("key", s); }
		public void key(int s) throws org.xml.sax.SAXException { dataElement("key", "" + s); }
		
		public void string(String name, String data) throws org.xml.sax.SAXException {
			key(name);
			dataElement("string", data);
		}
		public void integer(String name, int i) throws org.xml.sax.SAXException {
			key(name);
			dataElement("integer", String.valueOf(i));
		}
		public void bool(String name, boolean val) throws org.xml.sax.SAXException {
			 key(name);
			 // Writes an empty element named true or false, the plist form of a boolean.
			 emptyElement(String.valueOf(val));
		}
		
		public void trackElement(TrackElement te, Object val) throws org.xml.sax.SAXException {
			// The plist element is chosen from the element's declared type, not from the runtime
			// class of val.
			Class<?> clz = te.typ;
			String name = te.xmlName();
			switch (te) {
			case kLocation:
				// The prefix is added as-is; export writes the location itself and skips
				// kLocation, so that path never reaches here.
				val = "file://localhost/" + val;
				break;
			default:
				break;
			}
			if (clz.equals(Date.class)) {
				key (name);
				try {
					// If formatting fails, the error is printed and not rethrown.
					String d = ITunesUtil.dateFormat.format(val);
					dataElement("date", d);
				}
				catch (Throwable th) {
					th.printStackTrace();
				}
			}
			else if (clz.equals(Integer.class)) {
				if (val instanceof Integer) {
					integer(name, (Integer)val);
				}
				else {
					// Values that are not Integer are parsed from their string form, for example
					// "42" gives 42; a bad number throws.
					integer(name, Integer.parseInt(val.toString()));
				}						
			}
			else if (clz.equals(String.class)) {
				try {
					string(name, val.toString());
				}
				catch (Throwable th) {
					th.printStackTrace();
				}

			}
			else if (clz.equals(Boolean.class)) {
				bool(name, (Boolean) val);
			}
			else if (clz.equals(Long.class)) {
				key(name);
				// Long values keep their full range because toString is used instead of narrowing
				// to int.
				dataElement("integer", val.toString());
			}
			else {
				// Other types are written as an empty element named by the value, followed by an
				// element named after the class.
				emptyElement(String.valueOf(val));
				dataElement(clz.getName(), ""+val);
			}
		} // end trackelement
	} 
		
	
	protected File export(Source src)  throws Exception {
		throw new Exception("Feature disabled");
	}
			
	protected File export(Source src, File f) throws Exception {
		// Any existing file is removed first, and the writer is closed in finally even when export
		// throws.
		if (f.exists()) {
			f.delete();
		}
		FileWriter fw =  new FileWriter(f);
		try {
			 export(src, fw);
		}
		finally {
			if (fw != null) {
				fw.close();
			}
		}
		return f;
	}
	
    /**
     * Write tracks and playlists into the iTunes XML format. The location written
     * for a track is the path of its local file when one exists, otherwise the
     * track's file path or URL.
     */
	protected void export(Source src, Writer os) throws Exception {
		
		System.out.println("export " + src + " to xml...");
		long start = System.currentTimeMillis();
		
		ITunesXMLWriter d = new ITunesXMLWriter(os);
		d.setIndentStep(2);
        d.startDocument();
        
        // The doctype and plist attributes are passed as raw element names, since the writer has
        // no separate call for them.
        d.startElement("!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"");
        
        d.startElement("plist version=\"1.0\"");
        d.startElement("dict");
        
        d.integer("Major Version", 1);
        d.integer("Minor Version", 1);
        d.string("Application Version","0.7.0");
        d.string("SuperSync Build", "20191015");
        d.string("SuperSync Version", "7.0");
        d.string("Music Folder", this.fileURL(src.getMainDirectoryPath()));
        d.string("Library Persistent ID","");
        
        d.key("Tracks");
        d.startElement("dict");
        
        Track tracks[] = src.getAllTracks();
        
        for (int i=0; i< tracks.length; i++) {
        	Track t = tracks[i];
        	// Tracks marked for removal are skipped in the track dict.
        	if (t.getFlag(TrackFlag.kMarkForRemoval)) {
        		continue;
        	}
        	int id = t.getITunesID();
        	assert id != -1;
        	// The dict key is the track's iTunes ID, which is expected not to be -1.
        	d.key(t.getITunesID());
            d.startElement("dict");
            File f = null;
            File test = t.getFile();
            // report when the stored file and the existing file differ
            f = t.getFileExists();
            if (test != null && !test.equals(f)) {
            	System.err.println("Test and file not same:" + FileCompare.compareFilePaths(test, f));
            }
            String path = null;
            if (f != null) {
            	String abs = f.getAbsolutePath();
            	f.getCanonicalPath();
            	// In beta builds the location is rebuilt and turned back into a path, and any
            	// mismatch or missing file is logged.
            	path = absolutePathToLocation(abs);
            	if (Version.isBeta) {
            		String path2 = absolutePathToLocation(abs);
                	if (!path.equals(path2))  {
                		System.err.println(path + "!=\n" + path2);
                	}
                	File test1 = new File(ITunesXMLReader.locationToAbsoluteFilePath(path));
                	File test2 = new File(ITunesXMLReader.locationToAbsoluteFilePath(path));
                	if (!test1.exists()) {
            			System.err.println("test1 not exists:" + FileCompare.compareFilePaths(f, test1));
                	}
                	if (!test2.exists()) {
            			System.err.println("test1 not exists:" + FileCompare.compareFilePaths(f, test2));
                	}
                	
                	
                }
            }
            else {
            	// With no file on disk, the stored file path is used, or the URL when that path is
            	// empty.
            	path = t.getFilePath();
            	if (path.length() == 0) {
            		path = t.getURL().toString();
            	}
            }
            assert path.length() > 0;
        	d.key(TrackElement.kLocation.xmlName());
        	d.dataElement("string", path);
            // Every other TrackElement with a non-null value is written, in enum order.
            for (TrackElement e : TrackElement.values()) {
            	if (e.equals(TrackElement.kLocation)) {
            		continue;
            	}
            	Object obj = t.getMetaObjectIf(e);
            	if (obj != null) {
            		d.trackElement(e, obj);
            	}
            }
            d.endElement("dict");
        }
        
        d.endElement("dict");
        
        d.key("Playlists");
        d.startElement("array");
        
        for (Playlist p : src.getPlaylists()) {
        	
        	// The tracks variable is reused to hold this playlist's tracks.
        	tracks = p.getTrackArray();
        	
	        d.startElement("dict");
	            d.string("Name", p.getName());
	            d.bool("Master", p.isMaster());
	            d.integer("Playlist ID", p.getID());
	            d.string("Playlist Persistent ID", p.getPersistentID());
	            d.bool("All Items", p.isAllItems());
	            d.key("Playlist Items");
	            d.startElement("array");
	            
	            for (int j =0; j< tracks.length; j++) {
	               	Track t = tracks[j];
	               	int id = t.getITunesID();
	               	// An ID of -1 is logged but still written as the Track ID.
	               	if (id == -1) {
	               		System.err.println("Invalid playlist id writing xml for " + p);
	               	}
	        	    d.startElement("dict");
		        	    d.integer("Track ID",id);
	        	    d.endElement("dict");    
	            }
	            
	            d.endElement("array");  // end playlist items array
	            
	        d.endElement("dict"); // end playlist
        }
        
        d.endElement("array"); // end playlists array
        
        // end plist
        d.endElement("dict");
        d.endElement("plist");
        
        d.endDocument();
        
		long end = System.currentTimeMillis();
		// Elapsed milliseconds become seconds, for example 2500 gives 2.5.
		start = end - start;
		float time = start / 1000.f;
		System.out.println("Done! time: " + time + " seconds");

	} // end export

	public static String absolutePathToLocation(String path) {
		String out = "file://localhost/";
		if (Platform.isWindows()) {
			path = path.replace('\\', '/');
		}
		if (path.startsWith("/")) {
			out = "file://localhost";
		}
		return out + path;
		
	}
	public static String absoluteFileToLocation(File f) {
		return absolutePathToLocation(f.getAbsolutePath());
	}
	
	private String fileURL(String f) throws Exception {
    	// build a file://localhost URL from the file's URI path
    	File file = new File(f);
    	// The path is taken from File.toURI, which is absolute and adds a trailing slash for an
    	// existing directory. A Windows path such as "/C:/Music/" already starts with a slash, so
    	// no extra slash is added.
    	URI u = file.toURI();
    	String p = u.getPath();
    	String v = "file://localhost";
    	if (!p.startsWith("/")) {
    		v += "/";
    	}
    	v += p;
    	return v;
    }
	    
}
