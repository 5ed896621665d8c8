package ss.gui.dialog;

import org.eclipse.swt.widgets.Shell;

import ss.gui.SWTAsync;
import ss.gui.controls.MessageBoxFactory;
import ss.util.log.DebugLog;

/** Shows the error and logs it; there is no report server to send it to. */
public class BugReportDialog {

	/**
	 * Logs first, then shows only msg on the UI thread and waits until the box is closed.
	 */
	public static void reportError(Shell shell, Throwable th, String msg, boolean ask) {
		DebugLog.report(th, msg);
		SWTAsync.block(new SWTAsync("Bug report") {
			public void task() {
				MessageBoxFactory.showError(shell, msg);
			}
		});
	}
}
