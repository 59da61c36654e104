/*
 * Checks rules below the commands directly: that an empty time range is rejected, that hours keep
 * a dot under a comma locale, how a task becomes a changes action element, and that nested form
 * sections found by title are opened.
 */
package obdetro.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.eclipse.mylyn.internal.tasks.core.LocalTask;
import org.eclipse.mylyn.internal.tasks.core.TaskTask;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

import obdetro.internal.util.SwtUtil;

class RulesTest {

	@Test
	void equalStartAndEndThrows() {
		// A range whose start equals its end throws, while 23:00-0:30 in CommandsTest counts as
		// running past midnight.
		assertThrows(RuntimeException.class, () -> HoursSummarizer.getSumHours("9:00-9:00"));
	}

	@Test
	void hoursUseADotWhateverTheLocale() {
		Locale locale = Locale.getDefault();
		// The German locale would format 1.5 as "1,50", so getting "1.50" shows that the formatter
		// does not follow the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1.50", HoursFormatter.formatHours(1.5f));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void actionElement() {
		TaskTask task = new TaskTask("bugzilla", "http://localhost/", "1");
		task.setSummary("Done.");
		// A null key leaves out the issue attribute, and severity "task" gives type "add".
		task.setTaskKey(null);
		task.setOwner("jdoe");
		task.setAttribute(TaskToChangesConverter.SEVERITY_ATTR, "task");
		assertEquals("<action type=\"add\" dev=\"jdoe\">Done.</action>", TaskToChangesConverter.toActionElement(task));

		LocalTask local = new LocalTask("2", "Crash");
		local.setAttribute(TaskToChangesConverter.SEVERITY_ATTR, "major");
		// Severity "major" gives type "fix"; with no owner there is no dev attribute, and the
		// summary gains a closing period.
		assertEquals("<action type=\"fix\">Crash.</action>", TaskToChangesConverter.toActionElement(local));
		// This property supplies the missing owner. It is cleared afterwards so that later tests
		// see no default.
		System.setProperty(TaskToChangesConverter.DEFAULT_TASK_OWNER_PROPERTY, "anna");
		try {
			assertEquals("<action type=\"fix\" dev=\"anna\">Crash.</action>", TaskToChangesConverter.toActionElement(local));
		} finally {
			System.clearProperty(TaskToChangesConverter.DEFAULT_TASK_OWNER_PROPERTY);
		}
	}

	@Test
	void expandSectionsPathExpandsCollapsedAndKeepsOpenSections() {
		Shell shell = new Shell(Display.getDefault());
		FormToolkit toolkit = new FormToolkit(shell.getDisplay());
		// Attributes starts expanded and Team Planning collapsed, so the call has to keep the
		// first open and open the second.
		Section attributes = toolkit.createSection(shell, Section.TWISTIE | Section.EXPANDED);
		attributes.setText("Attributes");
		Composite client = toolkit.createComposite(attributes);
		attributes.setClient(client);
		Section planning = toolkit.createSection(client, Section.TWISTIE);
		planning.setText("Team Planning");

		SwtUtil.expandSectionsPath(shell, "Attributes", "Team Planning");
		assertTrue(attributes.isExpanded());
		assertTrue(planning.isExpanded());
		shell.dispose();
	}
}
