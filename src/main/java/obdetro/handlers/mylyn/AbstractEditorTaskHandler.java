/*
 * Runs commands against the task open in the active Mylyn task editor. execute stores the active
 * shell, requires the active editor to be a TaskEditor whose input yields a task, and then hands
 * the event, task and editor to the subclass's execute. If either check fails, an error dialog
 * opens and the subclass is never called. Subclasses use error for their own dialogs and
 * copyToAddField to write into the work-time field that MylynUtil finds.
 */
package obdetro.handlers.mylyn;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

import obdetro.internal.util.MylynUtil;

@SuppressWarnings("restriction")
public abstract class AbstractEditorTaskHandler extends AbstractHandler {
	/**
	 * Parent for error dialogs, refreshed at the start of each run.
	 */
	private Shell shell;

	protected Shell getShell() {
		return shell;
	}

	protected abstract void execute(ExecutionEvent event, ITask task, TaskEditor editor) throws ExecutionException;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		doExecute(event);
		return null;
	}

	private void doExecute(ExecutionEvent event) throws ExecutionException {
		shell = HandlerUtil.getActiveShell(event);

		IEditorPart editorPart = HandlerUtil.getActiveEditorChecked(event);
		if (!(editorPart instanceof TaskEditor)) {
			error("Failed to get the active Task editor", editorPart);
			return;
		}
		TaskEditor editor = (TaskEditor) editorPart;

		// The input is checked for null first, so an editor without input is reported as a missing
		// task.
		ITask task = (editor.getTaskEditorInput() == null) ? null : editor.getTaskEditorInput().getTask();
		if (task == null) {
			error("Failed to get the target task", null);
			return;
		}
		
		execute(event, task, editor);
	}

	protected void error(String message, IWorkbenchPart editor) {
		String msg = message;
		if (editor != null) {
			// Unexpected error -> let's show details
			msg += "\n\nEditor: " + editor
			      + "\nEditor class: " + getClassName(editor);
		}

		MessageDialog.openError(
			shell, "Failed to complete the action", msg);
	}

	/**
	 * Overwrites the field's text rather than appending to it; if the field is not found, an error
	 * dialog opens.
	 */
	protected void copyToAddField(String str, TaskEditor editor) {
		Text field = MylynUtil.getWorkTimeField(editor);
		if (field == null) {
			error("Failed to find the 'Add' field in the current form", null);
			return;
		}
		field.setText(str);
	}

	private static String getClassName(Object object) {
		if (object == null) {
			return "-";
		}
		return object.getClass().getName();
	}
}
