package ss.progress;

/** A named piece of work that reports its progress; runTask does the work. */
public class ProgressTask implements IProgress {
	public final String name;
	String task = "";
	boolean done;
	Throwable error;

	public ProgressTask(String name) {
		this.name = name;
	}

	public void runTask() {
	}

	public void setTask(String task, String detail) {
		// Keeps only the latest step, joined by a space, e.g. "Scanning a.mp3".
		this.task = task + " " + detail;
	}

	public void setDone() {
		done = true;
	}

	public boolean getCanceled() {
		// Never canceled, so scans run to the end.
		return false;
	}

	public void setError(Throwable th) {
		error = th;
	}

	public Throwable getError() {
		return error;
	}
}
