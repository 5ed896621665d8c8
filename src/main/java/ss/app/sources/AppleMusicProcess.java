package ss.app.sources;

import java.nio.charset.StandardCharsets;

import ss.itunes.MusicApp;

/** Runs AppleScripts for the Music app through osascript (the ss.osascript setting). */
public class AppleMusicProcess {
	/**
	 * The class keeps no state, so every run starts its own process.
	 */
	static final AppleMusicProcess instance = new AppleMusicProcess();

	public static AppleMusicProcess getInstance() {
		return instance;
	}

	/** The app's version. */
	public String ping() throws Exception {
		return run(MusicApp.tell() + " to get version");
	}

	/** The script's output; a failure throws osascript's error text. */
	public String run(String script) throws Exception {
		// ss.osascript can name another executable; it gets the script after -e.
		Process p = new ProcessBuilder(System.getProperty("ss.osascript", "osascript"), "-e", script).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new Exception(err.trim());
		}
		// Only one trailing newline is removed; any others stay.
		return out.endsWith("\n") ? out.substring(0, out.length() - 1) : out;
	}
}
