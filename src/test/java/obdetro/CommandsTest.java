/*
 * Drives eight commands through EclipseHost.run, which activates a task built from the given
 * properties, opens an editor holding the given text and selection, runs the command's handler and
 * returns what was shown. Without "--task-editor" the host opens a text editor and reports the
 * document; with it, the text goes into the task editor's comment field and the host reports the
 * "Add" field. Any clipboard content and error dialogs are reported in both cases. The host starts
 * one display on its first run, and all tests share it.
 */
package obdetro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import host.EclipseHost;

/**
 * Runs each command through its handler as plugin.xml registers it, on the Eclipse host
 * stand-in, and checks what the user sees.
 */
class CommandsTest {
	/**
	 * The host prints each error dialog as "Dialog: ", its title, ": " and its message, so this
	 * prefix carries the dialog title.
	 */
	private static final String DIALOG = "Dialog: Failed to complete the action: ";

	/**
	 * Prefixes each key with "task." as the host reads it; with no pairs there is no summary, and
	 * the host activates no task.
	 */
	private static Properties task(String... keysAndValues) {
		Properties task = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			task.setProperty("task." + keysAndValues[i], keysAndValues[i + 1]);
		}
		return task;
	}

	@Test
	void removeDiacriticsReplacesTheSelection() throws Exception {
		// Offset 5 and length 16 select only "Příliš žluťoučký", so "Kůň" keeps its accents.
		assertEquals("Document: Kůň: Prilis zlutoucky\n",
				EclipseHost.run(task(), "obdetro.commands.removeDiacritics", "Kůň: Příliš žluťoučký", "5", "16"));
	}

	@Test
	void createReleaseTag() throws Exception {
		assertEquals("Document: <release date=\"in SVN\" description=\"\" version=\"${version}-SNAPSHOT\">\n</release>\n",
				EclipseHost.run(task(), "obdetro.commands.createReleaseTag", "x"));
	}

	@Test
	void finishReleaseStartTagRewritesTheFirstDateAndCutsEverySnapshot() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only the first date becomes today, while both versions lose "-SNAPSHOT".
		assertEquals("Document: <release date=\"" + today + "\" version=\"1.2\"><a date=\"in SVN\" v=\"1\">\n",
				EclipseHost.run(task(), "obdetro.commands.finishReleaseStartTag",
						"<release date=\"in SVN\" version=\"1.2-SNAPSHOT\"><a date=\"in SVN\" v=\"1-SNAPSHOT\">"));
	}

	@Test
	void insertActionFromTask() throws Exception {
		// The summary is escaped and ends with a period, the key becomes the issue and severity
		// "enhancement" gives type "add".
		assertEquals("Document: <action type=\"add\" dev=\"jdoe\" issue=\"123\">Fix &lt;parser&gt; &amp; &quot;lexer&quot;.</action>\n",
				EclipseHost.run(task("summary", "Fix <parser> & \"lexer\"", "key", "123", "owner", "jdoe", "severity", "enhancement"),
						"obdetro.commands.insertActionFromTask", "x"));
	}

	@Test
	void sumHoursToClipboardSumsAllTheText() throws Exception {
		// With no offset or length the whole text is selected: 9:00-10:30 gives 1.5, and
		// 23:00-0:30 runs past midnight for another 1.5.
		assertEquals("Add: \nClipboard: 3.00\n",
				EclipseHost.run(task("summary", "Work"), "--task-editor", "obdetro.commands.sumHoursToClipboard", "9:00-10:30, 23:00-0:30"));
	}

	@Test
	void sumHoursToAddFieldSumsTheSelection() throws Exception {
		// Characters 0 to 10 hold only "9:00-10:30", which gives 1.50.
		assertEquals("Add: 1.50\n",
				EclipseHost.run(task("summary", "Work"), "--task-editor", "obdetro.commands.sumHoursToAddField", "9:00-10:30, 23:00-0:30", "0", "10"));
	}

	@Test
	void sumHoursFromMTimeToClipboard() throws Exception {
		assertEquals("Add: \nClipboard: 1.50\n",
				EclipseHost.run(task("summary", "Work", "minutes", "90"), "--task-editor", "obdetro.commands.sumHoursFromMTimeToClipboard"));
	}

	@Test
	void sumHoursFromMTimeToAddField() throws Exception {
		assertEquals("Add: 0.75\n",
				EclipseHost.run(task("summary", "Work", "minutes", "45"), "--task-editor", "obdetro.commands.sumHoursFromMTimeToAddField"));
	}

	@Test
	void errorPaths() throws Exception {
		// With no active task, the document stays as it was.
		assertEquals("Document: x\n", EclipseHost.run(task(), "obdetro.commands.insertActionFromTask", "x"));
		assertEquals(DIALOG + "Failed to get the active Task editor",
				EclipseHost.run(task("summary", "Work"), "obdetro.commands.sumHoursToAddField", "9:00-10:30").split("\n")[0]);
		assertEquals(DIALOG + "No text to be processed",
				EclipseHost.run(task("summary", "Work"), "--task-editor", "obdetro.commands.sumHoursToAddField", " ").split("\n")[0]);
		// A single time with no range sums to zero.
		assertEquals(DIALOG + "Zero hours found in text\nAdd: \n",
				EclipseHost.run(task("summary", "Work"), "--task-editor", "obdetro.commands.sumHoursToAddField", "9:00"));
		assertEquals(DIALOG + "Zero time measured\nAdd: \n",
				EclipseHost.run(task("summary", "Work"), "--task-editor", "obdetro.commands.sumHoursFromMTimeToAddField"));
	}
}
