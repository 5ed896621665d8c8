package ss.gui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import ss.progress.ProgressTask;

public enum EventManager {
	instance;

	/**
	 * Returns when the task has ended. On the UI thread the task runs on its own thread while SWT
	 * events keep flowing, so dialogs raised from the task show.
	 */
	public void doProgressTask(Shell shell, ProgressTask task) {
		Display d = Display.getCurrent();
		// Off the UI thread there is no event loop to keep going, so the task runs here.
		if (d == null) {
			task.runTask();
			return;
		}
		boolean[] done = { false };
		new Thread(() -> {
			try {
				task.runTask();
			}
			finally {
				// This is set on the UI thread, which reads it. The finally block ends the loop
				// even when the task throws.
				d.asyncExec(() -> done[0] = true);
			}
		}, task.name).start();
		while (!done[0]) {
			if (!d.readAndDispatch()) {
				d.sleep();
			}
		}
	}
}
