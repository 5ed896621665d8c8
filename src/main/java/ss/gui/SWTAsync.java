package ss.gui;

import org.eclipse.swt.widgets.Display;

/** Work for the UI thread. */
public abstract class SWTAsync {
	public final String name;

	public SWTAsync(String name) {
		this.name = name;
	}

	public abstract void task();

	/** Runs a.task() on the UI thread and waits for it. */
	public static void block(SWTAsync a) {
		Display d = Display.getDefault();
		// On the UI thread the task runs at once; other threads wait in syncExec until it ends.
		if (d.getThread() == Thread.currentThread()) {
			a.task();
		}
		else {
			d.syncExec(a::task);
		}
	}
}
