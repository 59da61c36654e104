/*
 * Stand-in for Mylyn tasks UI's TaskEditor, which no registry serves: a form editor of one page
 * with a comment field and the "Add" work time field in collapsed "Attributes" > "Team Planning"
 * sections.
 */
package org.eclipse.mylyn.tasks.ui.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class TaskEditor extends FormEditor {
	private StyledText commentField;

	public TaskEditorInput getTaskEditorInput() {
		return (TaskEditorInput) getEditorInput();
	}

	public StyledText getCommentField() {
		return commentField;
	}

	@Override
	protected void addPages() {
		try {
			addPage(new FormPage(this, "task", "Task") {
				@Override
				protected void createFormContent(IManagedForm managedForm) {
					FormToolkit toolkit = managedForm.getToolkit();
					Composite body = managedForm.getForm().getBody();
					body.setLayout(new GridLayout());
					commentField = new StyledText(body, SWT.MULTI | SWT.BORDER);
					Composite planning = createSection(toolkit, createSection(toolkit, body, "Attributes"), "Team Planning");
					toolkit.createLabel(planning, "Add");
					toolkit.createText(planning, "").setData("marker", "work_time");
				}
			});
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Composite createSection(FormToolkit toolkit, Composite parent, String title) {
		Section section = toolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR);
		section.setText(title);
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout());
		section.setClient(client);
		return client;
	}

	/**
	 * Saving does nothing here, whereas Mylyn's task editor saves the edited task.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
