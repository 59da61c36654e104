/*
 * Computes the task's measured time in hours the same way as the add-field variant, but copies the
 * formatted value to the system clipboard through SwtUtil.
 */
package obdetro.handlers.mylyn;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;

import obdetro.internal.HoursFormatter;
import obdetro.internal.util.MylynUtil;
import obdetro.internal.util.SwtUtil;

public class SumHoursFromMTimeToClipboardHandler extends AbstractEditorTaskHandler {
	/**
	 * Milliseconds in one hour; 1,800,000 ms gives 0.5 hours.
	 */
	private static final float HOUR_MILLISECONDS = 3.6E06F;

	@Override
	protected void execute(ExecutionEvent event, ITask task, TaskEditor editor) throws ExecutionException {
		try {
			// Sum up
			float millis = MylynUtil.getMeasuredTime(task);
			// A zero total opens a dialog, and the clipboard keeps its old content.
			if (millis == 0f) {
				error("Zero time measured", null);
				return;
			}
			
			// Convert to hours and format
			float hours = millis / HOUR_MILLISECONDS;
			String hoursStr = HoursFormatter.formatHours(hours);

			// Paste the summed hours into Clipboard
			SwtUtil.copyToClipboard(hoursStr);

		} catch (Exception e) {
			// Wraps any failure, including clipboard errors, in an ExecutionException with its
			// cause.
			throw new ExecutionException("Failed to sum hours", e);
		}
	}


}
