/*
 * Task editor helpers: find the work time text field after opening the sections that hold it, and
 * read the time tracked for a task by the activity manager.
 */
package obdetro.internal.util;

import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class MylynUtil {
    public static Text getWorkTimeField(TaskEditor editor) {
        ScrolledForm taskForm = editor.getActivePageInstance().getManagedForm().getForm();
        // Opens Attributes, then Team Planning inside it, before the marker search.
        SwtUtil.expandSectionsPath(taskForm, "Attributes", "Team Planning");
        // Null when no Text in the form carries marker work_time.
        return SwtUtil.findControl(taskForm, Text.class, "marker", "work_time");
    }

    public static long getMeasuredTime(ITask task) {
        return TasksUi.getTaskActivityManager().getElapsedTime(task);
    }
}
