/*
 * Replaces the selected text in the active editor with whatever a subclass's transform returns.
 * execute records the active shell, finds the active editor (unwrapping form and multi-page
 * editors) and checks that it is editable. It then turns off redraw while doReplace looks up the
 * document provider, the document and the selection provider. The text of a text selection is
 * passed to transform, and a non-null result replaces that range of the document. A missing editor
 * or a missing editor piece opens an error dialog on the stored shell; a non-text selection or a
 * null result does nothing.
 */
package obdetro.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("restriction")
public abstract class AbstractTextReplaceHandler extends AbstractHandler {
	/**
	 * Set at the start of every run and used as the parent of error dialogs; getShell returns null
	 * before the first run.
	 */
	private Shell shell;

	protected Shell getShell() {
		return shell;
	}

	/**
	 * This is to be implemented by subclass.
	 * Current selection will be replaced by returned value.
	 *  
	 * @param str
	 * @return new selection that will replace current text, or null if to be ignored
	 */
	protected abstract String transform(String str);

	/**
	 * Always returns null; all feedback goes through the document or through error dialogs.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		doExecute(event);
		return null;
	}

	private void doExecute(ExecutionEvent event) throws ExecutionException {
		shell = HandlerUtil.getActiveShell(event);

		IEditorPart editor = getActiveEditor(event);
		if (editor == null) {
			error("Failed to get the current editor instance", null);
			return;
		}

		if (!isEditable(editor)) {
			error("The text in the editor is read-only", editor);
			return;
		}
		
		// Redraw is turned back on in finally, so the editor repaints even if doReplace throws.
		IRewriteTarget rewriteTarget = editor.getAdapter(IRewriteTarget.class);
		if (rewriteTarget != null) {
			rewriteTarget.setRedraw(false);
		}
		try {
			doReplace(editor);
		} finally {
			if (rewriteTarget != null) {
				rewriteTarget.setRedraw(true);
			}
		}
	}

	private void doReplace(IEditorPart editor) {
		IDocumentProvider provider = getDocumentProvider(editor);
		if (provider == null) {
			error("Cannot get document provider from the editor", editor);
			return;
		}
		// The document is looked up for the editor's current input, so it matches the file shown
		// in the resolved page.
		IDocument document = provider.getDocument(editor.getEditorInput());
		if (document == null) {
			error("Cannot get document from the editor", editor);
			return;
		}
		ISelectionProvider selectionProvider = getSelectionProvider(editor);
		if (selectionProvider == null) {
			error("Cannot get selection provider from the editor", editor);
			return;
		}
		ISelection selection = selectionProvider.getSelection();
		System.out.println("Got selection: " + selection);
		if (! (selection instanceof ITextSelection)) {
			System.out.println("A text selection was not returned -> doing nothing");
			return;
		}
		ITextSelection textSel = (ITextSelection) selection;

		// The range starts at the selection offset and spans the selected text's length; selecting
		// "café" at offset 10 replaces offsets 10 to 13 with the transform result.
		String textToReplace = textSel.getText();
		int offset = textSel.getOffset();
		int length = textToReplace.length();

		String newText = transform(textToReplace);
		// A null result leaves the document untouched and shows no dialog.
		if (newText == null) {
			return;
		}
		try {
			System.out.println("Replacing...");
			// A BadLocationException, thrown when the range lies outside the document, is only
			// printed and never shown to the user.
			document.replace(offset, length, newText);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Editor details are added only when an editor is passed, so the message for a missing editor
	 * stays bare.
	 */
	private void error(String message, IWorkbenchPart editor) {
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
	 * Only an ITextEditor is asked; any other editor is treated as writable.
	 */
	private static boolean isEditable(IEditorPart editor) {
		if (editor instanceof ITextEditor) {
			return ((ITextEditor) editor).isEditable();
		}
		return true;
	}

	/**
	 * getActiveEditorChecked throws ExecutionException when no editor is active. A FormEditor with
	 * no active page falls back to itself. Because FormEditor is also a multi-page editor, it then
	 * goes through the second check. There a non-editor selected page yields null.
	 */
	private static IEditorPart getActiveEditor(ExecutionEvent event) throws ExecutionException {
		IEditorPart targetPart = HandlerUtil.getActiveEditorChecked(event);
		IEditorPart editor = targetPart;
		if (editor instanceof FormEditor) {
			// extract the text editor if the active part is a form editor:
			editor = ((FormEditor) editor).getActiveEditor();
			if (editor == null) {
				editor = targetPart;
			}
		}
		if (editor instanceof MultiPageEditorPart) {
			// extract the selected editor if the active editor is a multi page editor:
			Object editorObj = ((MultiPageEditorPart) editor).getSelectedPage();
			if (editorObj instanceof IEditorPart) {
				editor = (IEditorPart) editorObj;
			} else {
				editor = null;
			}
		}
		return editor;
	}

	/**
	 * Tries the text editor's provider first, then the editor itself, then its adapter; a null
	 * result is reported by doReplace.
	 */
	private static IDocumentProvider getDocumentProvider(IEditorPart editorPart) {
		if (editorPart instanceof ITextEditor) {
			return ((ITextEditor) editorPart).getDocumentProvider();
		} else if (editorPart instanceof IDocumentProvider) {
			return (IDocumentProvider) editorPart;
		}
		return editorPart.getAdapter(IDocumentProvider.class);
	}

	/**
	 * Uses the same three-step lookup as getDocumentProvider, here for the selection provider.
	 */
	private static ISelectionProvider getSelectionProvider(IEditorPart editorPart) {
		if (editorPart instanceof ITextEditor) {
			return ((ITextEditor) editorPart).getSelectionProvider();
		} else if (editorPart instanceof ISelectionProvider) {
			return (ISelectionProvider) editorPart;
		}
		return editorPart.getAdapter(ISelectionProvider.class);
	}

	private static String getClassName(Object object) {
		if (object == null) {
			return "-";
		}
		return object.getClass().getName();
	}
}
