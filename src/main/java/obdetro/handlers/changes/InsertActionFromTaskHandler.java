/*
 * Replaces the selection with an action element that TaskToChangesConverter builds from the active
 * Mylyn task. If there is no task activity manager or no active task, it prints a line and returns
 * null, which leaves the text unchanged.
 */
package obdetro.handlers.changes;

import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.core.ITaskActivityManager;
import org.eclipse.mylyn.tasks.ui.TasksUi;

import obdetro.handlers.AbstractTextReplaceHandler;
import obdetro.internal.TaskToChangesConverter;

public class InsertActionFromTaskHandler extends AbstractTextReplaceHandler {
	
	@Override
	protected String transform(String str) {
		ITaskActivityManager manager = TasksUi.getTaskActivityManager();
		if (manager == null) {
			System.out.println("Fatal: Mylyn task activity manager is not available");
			return null;
		}
		ITask task = manager.getActiveTask();
		if (task == null) {
			System.out.println("No active task...");
			return null;
		}
		return TaskToChangesConverter.toActionElement(task);
	}

}
