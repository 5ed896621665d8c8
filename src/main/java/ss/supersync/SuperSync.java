/*
 * Starts the desktop program. It opens the library named on the command line as local source 0 and
 * starts the web server over it. It then shows a window titled with the library's name and track
 * count, and runs the SWT event loop until that window is closed. The server is stopped and the
 * display released after the loop ends. The singleton carries the shared Globals.
 */
package ss.supersync;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ss.app.sources.MusicSource;
import ss.app.sources.SourceFactory;
import ss.gui.controls.MessageBoxFactory;
import ss.server.SSServer;
import ss.sites.SiteManager;
import ss.sources.Source;

public enum SuperSync {
	instance;

	final Globals globals = new Globals();

	public Globals getGlobals() {
		return globals;
	}

	/** Opens the library named by the argument (a music folder or an iTunes XML file) and serves it. */
	public static void main(String[] args) throws Exception {
		Display display = Display.getDefault();
		File f = new File(args.length > 0 ? args[0] : "");
		Source src;
		try {
			// A folder is scanned with progress shown; anything else is read as a library file.
			src = f.isDirectory() ? SourceFactory.fileDirectorySourceWithProgress(0, f) : SourceFactory.loadSource(0, f);
		}
		catch (Exception e) {
			// The error box has no parent window, and the program ends here before any server
			// starts.
			MessageBoxFactory.showError(null, "Unable to open the library " + f + "\n\n" + e.getMessage());
			display.dispose();
			return;
		}
		Server server = SSServer.start();
		Shell shell = new Shell(display);
		shell.setText(src.getName() + " - " + src.getCount() + " tracks");
		shell.open();
		MusicSource m = MusicSource.getMusicSource();
		if (m != null) {
			m.checkConnection(false, true);
		}
		SiteManager.instance.checkSavedSitesAsync();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		server.stop();
		display.dispose();
	}
}
