package ss.itunes;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ITunesUtil {
	/** The plist date form, in UTC. */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// The trailing Z is literal text, so the zone has to be set to UTC here.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
