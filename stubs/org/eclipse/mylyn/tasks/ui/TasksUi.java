/*
 * Stand-in for Mylyn tasks UI's TasksUi, which no registry serves: it hands out one task activity
 * manager of Mylyn's real tasks core, as the tasks UI plug-in does in Eclipse.
 */
package org.eclipse.mylyn.tasks.ui;

import org.eclipse.mylyn.internal.tasks.core.TaskActivityManager;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskRepositoryManager;
import org.eclipse.mylyn.tasks.core.ITaskActivityManager;

public class TasksUi {
	private static final TaskActivityManager TASK_ACTIVITY_MANAGER = new TaskActivityManager(new TaskRepositoryManager(), new TaskList());

	public static ITaskActivityManager getTaskActivityManager() {
		return TASK_ACTIVITY_MANAGER;
	}
}
