/*
 * Shows the outcome of a connection check in a message box. When success alerts are on and the
 * error text is empty, it marks the progress as done and shows an information box. When failure
 * alerts are on and the error text is non-empty, it shows that text wrapped at 60 columns. With
 * neither case matching, nothing is shown.
 */
package ss.app.sources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ss.gui.SWTAsync;
import ss.gui.controls.MessageBoxFactory;
import ss.progress.IProgress;
import ss.util.StringUtil;

class ConnectionAlertTask  extends SWTAsync {
	
		final boolean alertOnSuccess, alertOnFailure;
		final String error;
		final IProgress progress;
		final MusicSource musicSource;
		
		ConnectionAlertTask(MusicSource musicSource, String task, boolean alertOnSuccess, String error, IProgress progress, boolean alertOnFailure) {
			super(task);
			this.musicSource = musicSource;
			this.alertOnSuccess = alertOnSuccess;
			this.error = error;
			this.progress = progress;
			this.alertOnFailure = alertOnFailure;
		}
	
		@Override
		public void task() {
			
			Shell shell = Display.getCurrent().getActiveShell();
			
			// An empty error string is how a passed check is signalled; only this branch calls
			// setDone on the progress.
			if (alertOnSuccess && error.length() == 0) {
	        	progress.setDone();
    			MessageBoxFactory.showGeneral(shell, SWT.ICON_INFORMATION, 
                			"Success!", "Your connection to iTunes is working.\n\n");
	        	
	        }
			else if (alertOnFailure && error.length() > 0) {
    			// The error text is wrapped to 60 columns, and the box uses the information icon
    			// rather than an error icon.
    			MessageBoxFactory.showGeneral(shell, SWT.ICON_INFORMATION, 
    					"Results", StringUtil.wrap(error, 60));
			} 
		}
}
