/*
 * Receives a task's current step and completion, and says whether it was canceled.
 */
package ss.progress;

public interface IProgress {

	void setTask(String task, String detail);

	void setDone();

	boolean getCanceled();
}
