/*
 * Maps a file name to a MIME type from the JDK's table, else a generic binary type.
 */
package ss.util;

import java.net.URLConnection;

public class ContentType {

	public static String guessContentType(String name) {
		String t = URLConnection.getFileNameMap().getContentTypeFor(name);
		return t != null ? t : "application/octet-stream";
	}
}
