/*
 * Shows modal SWT message boxes with an OK button, over the given shell or a temporary one.
 */
package ss.gui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MessageBoxFactory {

	/** A null shell gets a hidden one of its own. */
	public static void showGeneral(Shell shell, int icon, String title, String text) {
		Shell s = shell != null ? shell : new Shell(Display.getDefault());
		try {
			MessageBox m = new MessageBox(s, icon | SWT.OK);
			m.setText(title);
			m.setMessage(text);
			m.open();
		}
		finally {
			// Only the temporary shell is disposed; the caller's shell stays open.
			if (shell == null) {
				s.dispose();
			}
		}
	}

	public static void showError(Shell shell, String text) {
		showGeneral(shell, SWT.ICON_ERROR, "Error", text);
	}
}
