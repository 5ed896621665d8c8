package ss.itunes;

import ss.platform.Platform;

public class MusicApp {
	/**
	 * False until set, so scripts address iTunes by default.
	 */
	static boolean isMusicApp;

	public static void setIsMusicApp(boolean b) {
		isMusicApp = b;
	}

	/** The start of a script for the app: the Music app, or iTunes before it. */
	public static String tell() {
		return "tell application \"" + (isMusicApp ? "Music" : "iTunes") + "\"";
	}

	public static boolean isDebugOnMac() {
		// Needs both macOS and -Dss.debug=true.
		return Platform.isMac() && Boolean.getBoolean("ss.debug");
	}
}
