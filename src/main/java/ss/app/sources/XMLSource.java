package ss.app.sources;

/** A library read from an iTunes XML file, as the remote source. */
public class XMLSource extends ITunesSource {

	/**
	 * Only sets the id; all reading is ITunesSource's.
	 */
	public XMLSource(int id) {
		super(id);
	}
}
