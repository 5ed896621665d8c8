package ss.itunes;

import ss.app.sources.AppleMusicProcess;
import ss.progress.IProgress;
import ss.tracks.Track;
import ss.tracks.TrackElement;

/** Sends a source's changes to the Music app. */
public class ITunesActionQueue {

	/** An AppleScript string. */
	static String q(Object o) {
		String s = o == null ? "" : o.toString();
		// Backslashes are escaped before quotes, so the added escapes are not doubled. Example:
		// say "hi" becomes "say \"hi\"". Null gives "".
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Adds the track's file to the app and takes the app's persistent ID; "" or the error. */
	public String addTrackBlock(Track t) {
		try {
			String id = AppleMusicProcess.getInstance().run(MusicApp.tell() + " to get persistent ID of (add POSIX file "
					+ q(t.getFilePath()) + ")");
			t.put(TrackElement.kPersistentID, id);
			return "";
		}
		catch (Exception e) {
			// Never throws. The message becomes the result, and a null message gives "null".
			return "" + e.getMessage();
		}
	}

	public void updateChangedTrack(Track t, IProgress task) throws Exception {
		task.setTask("Updating", t.toString());
		// Finds the track by persistent ID and sends only name, artist and album; null values
		// become empty text.
		AppleMusicProcess.getInstance().run(MusicApp.tell() + "\nset t to first track whose persistent ID is "
				+ q(t.getPersistentID()) + "\nset name of t to " + q(t.getMetaObjectIf(TrackElement.kName))
				+ "\nset artist of t to " + q(t.getMetaObjectIf(TrackElement.kArtist)) + "\nset album of t to "
				+ q(t.getMetaObjectIf(TrackElement.kAlbum)) + "\nend tell");
	}
}
