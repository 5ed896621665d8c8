/*
 * Reads an opt-in debug flag from system properties and supplies a temporary folder under the
 * system one.
 */
package ss.supersync;

import java.io.File;

public class Globals {

	public boolean moreBonjour() {
		return Boolean.getBoolean("ss.moreBonjour");
	}

	public static File getTempDir() {
		File d = new File(System.getProperty("java.io.tmpdir"), "ss-temp");
		d.mkdirs();
		return d;
	}
}
