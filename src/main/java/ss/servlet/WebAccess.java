/*
 * Serves the file that WebAccessCGI produces for a request URI, or streams a transcoded copy of a
 * track when the request carries a transcode parameter. process flattens the request parameters
 * into a map, hands them with the URI and the Host and User-Agent headers to the CGI, and then
 * either calls respond on the returned file or calls transcode. transcode reuses a per-track cache
 * file when one exists and otherwise streams a new transcode to the client while filling that
 * cache. The servlet base class supplies the request, response and println used here.
 */
package ss.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

import ss.server.WebAccessCGI;
import ss.sources.Source;
import ss.supersync.Globals;
import ss.tracks.Track;
import ss.tracks.TrackManager;
import ss.transcoder.Transcoder;
import ss.util.ContentType;
import ss.util.files.FileUtil;

public class WebAccess extends ServletBase {
	private static final long serialVersionUID = 1L;

	@Override
	public ServletBase newInstance() {
		return new WebAccess();
	}

	/**
	 * Sends f with no-cache headers; with setLength the file length becomes Content-Length,
	 * otherwise the stream is closed after the flush to mark the end of the body, and erase
	 * deletes f only if it sits directly in the temp directory.
	 */
	private void respond(File f, boolean setLength, boolean erase) throws Exception {
			println("WebAccess respond: " + f.getAbsolutePath() + " f=" + f.length());

			response.setContentType(ContentType.guessContentType(f.getName()));
			
			response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0);

			long len = Long.MAX_VALUE;
			if (setLength) {
				len = f.length();
				response.setContentLengthLong(len);
			}

			try {
				ServletOutputStream os = response.getOutputStream();
				// The copy limit is always Long.MAX_VALUE, so the whole file is sent whatever len
				// holds.
				FileUtil.copy(new FileInputStream(f), os, Long.MAX_VALUE, true, false);

				os.flush();
				if( !setLength )
					os.close();
			} finally {
				// Only files inside the temp directory may be erased
				if (f != null) {
					if (erase && Globals.getTempDir().equals(f.getParentFile())) {
						f.delete();
					}
				}
			}
	}

	@Override
	protected String process() throws Exception {
		String r = request.getRequestURI();
		HashMap<String, String> m = new HashMap<String, String>();
		// getParameter returns only the first value of a repeated parameter, so for "?a=1&a=2" the
		// map holds a=1.
		Iterator<?> i = request.getParameterMap().keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			String val = request.getParameter(key.toString());
			m.put(key.toString(), val);
		}

		WebAccessCGI cgi = WebAccessCGI.getWebAccessCGIInstance();

		File f = cgi.process(r, m, request.getHeader("Host"),request.getHeader("User-Agent"));
		if (f == null)
			throw new ServletException("Unable to process");
		// The track is found by the persistentID parameter; if none matches, nothing is written
		// and the CGI's file is not sent.
		if (m.containsKey("transcode")) {
			String outFormat = ".mp3";
			Track t = TrackManager.instance.findByPersistentID(0, m.get("persistentID"));
			if (t != null) {
				response.setContentType(ContentType.guessContentType(outFormat));
				transcode(m, t);
			}
		} else {
			// Erase is false here, so files served through the CGI path are never deleted.
			respond(f, true, false);
		}

		return "";
	}

	static int transcodeCount = 0;

	private void sendTranscodeFile(File f) throws Exception {
		println("WebAccess respond: " + f.getAbsolutePath() + " f=" + f.length());
		
		response.setContentType(ContentType.guessContentType(f.getName()));
		
		try {
			try {
				ServletOutputStream os = response.getOutputStream();
				
				FileInputStream in = new FileInputStream(f);
				
				long bytesRead = FileUtil.copy(in, os, Long.MAX_VALUE, true, true);
				
				long fileBytes = f.length();
				
				System.err.println("Wrote Transcoded file: " + bytesRead+", "+fileBytes+" file: "+f.getName());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	private void transcode(HashMap<String, String> m, Track t) throws Exception {
		// Numbers each transcode request, only for the log line below.
		int id = ++transcodeCount;
		String typ = m.get("transcode");
		if (typ == null)
			throw new Exception("no transcode type specified");
		// The type becomes part of a file name, so separators and NUL are rejected; "mp3" passes
		// and gives the extension ".mp3".
		if (typ.indexOf('/') >= 0 || typ.indexOf('\\') >= 0 || typ.indexOf(File.separatorChar) >= 0
				|| typ.indexOf('\0') >= 0)
			throw new Exception("invalid transcode type: " + typ);
		String extension = "." + typ;
		println("" + id + ". Transcode " + t);

		Source s = Source.getSource(t);
		File cache = s.getTranscodeFileDest(t, extension);
		
		// A cached file is sent with its length like any other file, and erase is false, so it
		// stays for later requests.
		if (cache.exists()) {
			println("Using cached transcoded file " + cache.getAbsolutePath() + " len=" + cache.length());
			respond(cache, true, false);
			return;
		}
			File f = t.getFileExists();
			
			if (f == null)
				throw new Exception("Unable to transcode, no track file: " + t);
			
			// This replaces the content type that process set from ".mp3" with one guessed from
			// the cache file's own extension.
			response.setContentType(ContentType.guessContentType(cache.getName()));
			
			// The output stream is handed to the transcoder, which writes to the client while
			// filling the cache file; this method returns when the copy has ended.
			Transcoder.transcodeAsync(f, cache, 30, response.getOutputStream());
	}
	 

	@Override
	public String getServletInfo() {
		return "WebAccessServlet";
	}

}
