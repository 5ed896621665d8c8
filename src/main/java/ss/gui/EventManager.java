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
		if (d == null) {
			task.runTask();
			return;
		}
		Thread t = new Thread(() -> {
			try {
				task.runTask();
			}
			finally {
				d.wake();
			}
		}, task.name);
		t.start();
		while (t.isAlive()) {
			if (!d.readAndDispatch()) {
				d.sleep();
			}
		}
	}
}
