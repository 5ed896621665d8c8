/*
 * Tells the operating system by the lower-cased os.name property, read once when the class loads.
 */
package ss.platform;

public class Platform {

	static final String os = System.getProperty("os.name", "").toLowerCase();

	public static boolean isMac() {
		return os.startsWith("mac");
	}

	public static boolean isWindows() {
		return os.startsWith("windows");
	}
}
