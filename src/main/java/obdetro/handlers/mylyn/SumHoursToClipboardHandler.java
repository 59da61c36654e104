/*
 * Sums the hours written in the focused text field of the task editor and copies the formatted
 * total to the system clipboard. The text is the field's selection, or the whole field when
 * nothing is selected, and HoursSummarizer computes the sum.
 */
package obdetro.handlers.mylyn;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.mylyn.tasks.core.ITask;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import obdetro.internal.HoursFormatter;
import obdetro.internal.HoursSummarizer;
import obdetro.internal.util.SwtUtil;

public class SumHoursToClipboardHandler extends AbstractEditorTaskHandler {

	@Override
	protected void execute(ExecutionEvent event, ITask task, TaskEditor editor) throws ExecutionException {
		// Does anything only for an SWT event trigger with a StyledText in focus; any other case
		// returns silently.
		if (event.getTrigger() instanceof Event) {
			// Extract the focused text field:
			Event trigger = (Event) event.getTrigger();
			Control focusControl = trigger.display.getFocusControl();
			if (focusControl instanceof StyledText) {
				StyledText field = (StyledText) focusControl;
				String text = getSelectedOrAllText(field);
				// Blank or whitespace-only text opens a dialog instead of being summed.
				if ((text == null) || text.trim().equals("")) {
					error("No text to be processed", editor);
					return;
				}
				try {
					// Sum up
					float hours = HoursSummarizer.getSumHours(text);
					if (hours != 0f) {
						String hoursStr = HoursFormatter.formatHours(hours);
						
						// Paste the summed hours into Clipboard
						SwtUtil.copyToClipboard(hoursStr);
					} else {
						// A zero sum opens a dialog, and the clipboard keeps its old content.
						error("Zero hours found in text", null);
					}
					
				} catch (Exception e) {
					// Parsing or clipboard errors are rethrown as an ExecutionException with their
					// cause.
					throw new ExecutionException("Failed to sum hours", e);
				}
			}
		}
	}

	/**
	 * An empty or null selection falls back to the field's full text.
	 */
	private String getSelectedOrAllText(StyledText field) {
		String res = field.getSelectionText();
		if ((res == null) || res.equals("")) {
			res = field.getText();
		}
		return res;
	}

}
