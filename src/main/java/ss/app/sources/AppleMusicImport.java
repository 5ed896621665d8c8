package ss.app.sources;

import java.io.File;

import ss.itunes.MusicApp;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/** Reads the Music app's file tracks into its source. */
public class AppleMusicImport {
	final MusicSource source;

	public AppleMusicImport(MusicSource source) {
		this.source = source;
	}

	/** Replaces the source's tracks with the app's; kinds the source refuses are skipped. */
	public void doImport() throws Exception {
		// The script prints one line per file track with five tab-separated fields: persistent ID,
		// name, artist, album and POSIX path.
		String out = AppleMusicProcess.getInstance().run(MusicApp.tell() + "\nset out to \"\"\nrepeat with t in file tracks\n"
				+ "set out to out & persistent ID of t & tab & name of t & tab & artist of t & tab & album of t & tab"
				+ " & POSIX path of (location of t as alias) & linefeed\nend repeat\nreturn out\nend tell");
		// The old tracks are cleared only after the script has run, so a failing script leaves
		// them in place.
		source.close();
		for (String line : out.split("\n")) {
			String[] f = line.split("\t");
			// Empty output gives one empty line, which is skipped here.
			if (f.length < 5) {
				continue;
			}
			Track t = new Track(new File(f[4]));
			t.put(TrackElement.kPersistentID, f[0]);
			t.put(TrackElement.kName, f[1]);
			t.put(TrackElement.kArtist, f[2]);
			t.put(TrackElement.kAlbum, f[3]);
			source.add(t);
		}
	}
}
