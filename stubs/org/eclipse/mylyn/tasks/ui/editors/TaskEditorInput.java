/*
 * Stand-in for Mylyn tasks UI's TaskEditorInput, which no registry serves: the input of a task
 * editor, holding its task.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TaskEditorInput implements IEditorInput {
	private final ITask task;

	public TaskEditorInput(ITask task) {
		this.task = task;
	}

	public ITask getTask() {
		return task;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return task.getSummary();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
