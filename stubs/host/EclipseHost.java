/*
 * Stand-in for the Eclipse host with Mylyn, which is not served whole: it does the host's part
 * for one command on the real Eclipse, SWT, JFace and Mylyn tasks core classes. It loads the
 * plug-ins' plugin.xml into an extension registry, activates the asked-for task, opens a text
 * editor or a task editor, runs the command's handler as a key binding would and prints what
 * the user would see.
 *
 * Usage: [--task-editor] COMMAND_ID [TEXT [OFFSET LENGTH]]
 * with -Dtask.summary= -Dtask.key= -Dtask.owner= -Dtask.severity= -Dtask.minutes=
 */
package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.mylyn.internal.tasks.core.AbstractTask;
import org.eclipse.mylyn.internal.tasks.core.LocalTask;
import org.eclipse.mylyn.internal.tasks.core.TaskActivityManager;
import org.eclipse.mylyn.internal.tasks.core.TaskList;
import org.eclipse.mylyn.internal.tasks.core.TaskTask;
import org.eclipse.mylyn.internal.tasks.core.UnmatchedTaskContainer;
import org.eclipse.mylyn.tasks.ui.TasksUi;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditor;
import org.eclipse.mylyn.tasks.ui.editors.TaskEditorInput;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

import obdetro.internal.TaskToChangesConverter;
import obdetro.internal.util.MylynUtil;
import sun.misc.Unsafe;

@SuppressWarnings("restriction")
public class EclipseHost {
	private static Display display;
	private static Clipboard clipboard;
	private static IExtensionRegistry registry;
	private static Shell shell;
	private static int taskCount;

	public static void main(String[] args) throws Exception {
		System.out.print(run(System.getProperties(), args));
		display.dispose();
	}

	/**
	 * Runs one command as Eclipse would and returns what the user sees: the document, the "Add"
	 * field, the clipboard, the error dialogs and the message of an ExecutionException.
	 */
	public static String run(Properties task, String... args) throws Exception {
		if (display == null) {
			start();
		}
		List<String> arguments = new ArrayList<>(Arrays.asList(args));
		boolean taskEditor = arguments.remove("--task-editor");
		String commandId = arguments.get(0);
		String text = arguments.size() > 1 ? arguments.get(1) : "";
		int offset = arguments.size() > 2 ? Integer.parseInt(arguments.get(2)) : 0;
		int length = arguments.size() > 3 ? Integer.parseInt(arguments.get(3)) : text.length() - offset;

		AbstractTask activeTask = activateTask(task);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		IEditorPart editor = taskEditor ? new TaskEditor() : new TextEditor(text);
		editor.init(stub(IEditorSite.class), taskEditor ? new TaskEditorInput(activeTask) : stub(IEditorInput.class));
		editor.createPartControl(shell);
		shell.open();
		settle();
		if (taskEditor) {
			StyledText commentField = ((TaskEditor) editor).getCommentField();
			commentField.setText(text);
			commentField.setSelectionRange(offset, length);
			commentField.setFocus();
			settle();
		} else {
			((TextEditor) editor).viewer.setSelectedRange(offset, length);
		}
		// Owned, the clipboard can be cleared of what an earlier command copied.
		clipboard.setContents(new Object[] { commandId }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.clearContents();

		StringBuilder out = new StringBuilder();
		Runnable dialogCloser = new Runnable() {
			public void run() {
				for (Shell dialogShell : display.getShells()) {
					if (dialogShell.getData() instanceof IconAndMessageDialog) {
						try {
							out.append("Dialog: ").append(dialogShell.getText()).append(": ").append(field(IconAndMessageDialog.class, "message").get(dialogShell.getData())).append('\n');
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						((IconAndMessageDialog) dialogShell.getData()).close();
					}
				}
				display.timerExec(100, this);
			}
		};
		// In Eclipse a dialog waits for the user; here a timer every 100 ms records and closes
		// each open message dialog, so a handler that opens one carries on.
		display.timerExec(100, dialogCloser);
		try {
			// The event carries no Command, where Eclipse passes the one being run, so
			// getCommand() answers null in handlers.
			findHandler(commandId).execute(new ExecutionEvent(null, Collections.emptyMap(), trigger(), context(editor)));
		} catch (ExecutionException e) {
			out.append("Error: ").append(e.getMessage()).append('\n');
		} finally {
			display.timerExec(-1, dialogCloser);
		}

		if (taskEditor) {
			out.append("Add: ").append(MylynUtil.getWorkTimeField((TaskEditor) editor).getText()).append('\n');
		} else {
			out.append("Document: ").append(((TextEditor) editor).viewer.getDocument().get()).append('\n');
		}
		Object copied = clipboard.getContents(TextTransfer.getInstance());
		if (copied != null) {
			out.append("Clipboard: ").append(copied).append('\n');
		}
		shell.dispose();
		return out.toString();
	}

	private static void start() throws Exception {
		display = Display.getDefault();
		clipboard = new Clipboard(display);

		// PlatformUI.getWorkbench() answers this workbench, which only holds the display.
		Workbench workbench = (Workbench) ((Unsafe) field(Unsafe.class, "theUnsafe").get(null)).allocateInstance(Workbench.class);
		field(Workbench.class, "display").set(workbench, display);
		field(Workbench.class, "instance").set(null, workbench);

		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		contribute("org.eclipse.mylyn.tasks.core", jarEntry(TaskActivityManager.class, "plugin.xml").openStream(), token);
		contribute("org.eclipse.ui", jarEntry(org.eclipse.ui.internal.UIPlugin.class, "plugin.xml").openStream(), token);
		contribute("obdetro", new FileInputStream("plugin.xml"), token);
	}

	/** Runs the pending events until none has come for a tenth of a second. */
	private static void settle() throws InterruptedException {
		for (long idle = System.currentTimeMillis() + 100; System.currentTimeMillis() < idle;) {
			if (display.readAndDispatch()) {
				idle = System.currentTimeMillis() + 100;
			} else {
				Thread.sleep(5);
			}
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static URL jarEntry(Class<?> type, String entry) throws Exception {
		return new URL("jar:" + type.getProtectionDomain().getCodeSource().getLocation() + "!/" + entry);
	}

	private static void contribute(String bundle, InputStream pluginXml, Object token) throws Exception {
		try (InputStream in = pluginXml) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(bundle), false, bundle, null, token);
		}
	}

	private static AbstractTask activateTask(Properties properties) throws Exception {
		TaskActivityManager manager = (TaskActivityManager) TasksUi.getTaskActivityManager();
		manager.deactivateActiveTask();
		String summary = properties.getProperty("task.summary");
		if (summary == null) {
			return null;
		}
		String id = String.valueOf(++taskCount);
		String key = properties.getProperty("task.key");
		AbstractTask task = new LocalTask(id, summary);
		if (key != null) {
			// The task list holds a repository's tasks once the repository is known.
			String connectorKind = "bugzilla", repositoryUrl = "http://localhost/";
			task = new TaskTask(connectorKind, repositoryUrl, id);
			((TaskList) field(TaskActivityManager.class, "taskList").get(manager)).addUnmatchedContainer(new UnmatchedTaskContainer(connectorKind, repositoryUrl));
		}
		task.setSummary(summary);
		task.setTaskKey(key);
		task.setOwner(properties.getProperty("task.owner"));
		task.setAttribute(TaskToChangesConverter.SEVERITY_ATTR, properties.getProperty("task.severity"));
		manager.activateTask(task);
		long minutes = Long.parseLong(properties.getProperty("task.minutes", "0"));
		Date now = new Date();
		manager.addElapsedTime(task, new Date(now.getTime() - minutes * 60_000), now);
		return task;
	}

	/**
	 * Returns a new instance of the first handler declared for the command and ignores activeWhen
	 * and enabledWhen, which Eclipse's handler service weighs when choosing a handler.
	 */
	private static IHandler findHandler(String commandId) throws Exception {
		for (IConfigurationElement element : registry.getConfigurationElementsFor("org.eclipse.ui.handlers")) {
			if (commandId.equals(element.getAttribute("commandId"))) {
				return (IHandler) element.createExecutableExtension("class");
			}
		}
		throw new IllegalArgumentException("No handler for " + commandId);
	}

	private static Event trigger() {
		Event event = new Event();
		event.display = display;
		event.type = SWT.KeyDown;
		return event;
	}

	/**
	 * Holds only the active shell and editor, while the Eclipse workbench's context also carries
	 * variables such as the active part and the current selection.
	 */
	private static EvaluationContext context(IEditorPart editor) {
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
		context.addVariable(ISources.ACTIVE_EDITOR_NAME, editor);
		return context;
	}

	/**
	 * A part of the workbench that answers false, 0 or null, and a like stand-in for what it
	 * hands out as an interface.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private static <T> T stub(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return type.getSimpleName();
			case "getKeyBindingService":
				return stub(INestableKeyBindingService.class);
			}
			Class<?> answer = method.getName().equals("getService") ? (Class<?>) args[0] : method.getReturnType();
			if (answer.isInterface()) {
				return stub(answer);
			}
			return answer.isPrimitive() && answer != void.class ? Array.get(Array.newInstance(answer, 1), 0) : null;
		});
	}

	/** A text editor: a text viewer over the document of a document provider. */
	private static class TextEditor extends EditorPart {
		private final IDocumentProvider provider;
		private TextViewer viewer;

		TextEditor(String text) {
			provider = new AbstractDocumentProvider() {
				protected IDocument createDocument(Object element) {
					return new Document(text);
				}

				protected IAnnotationModel createAnnotationModel(Object element) {
					return null;
				}

				protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) {
				}

				protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
					return null;
				}
			};
		}

		public void init(IEditorSite site, IEditorInput input) throws PartInitException {
			setSite(site);
			setInput(input);
			try {
				provider.connect(input);
			} catch (Exception e) {
				throw new PartInitException(e.getMessage(), e);
			}
		}

		public void createPartControl(Composite parent) {
			viewer = new TextViewer(parent, SWT.MULTI);
			viewer.setDocument(provider.getDocument(getEditorInput()));
		}

		public <T> T getAdapter(Class<T> adapter) {
			if (adapter == IDocumentProvider.class) {
				return adapter.cast(provider);
			} else if (adapter == ISelectionProvider.class) {
				return adapter.cast(viewer);
			} else if (adapter == IRewriteTarget.class) {
				return adapter.cast(viewer.getRewriteTarget());
			}
			return null;
		}

		/**
		 * Saving does nothing and isDirty is always false, where an Eclipse text editor saves
		 * through its document provider and tracks unsaved edits.
		 */
		public void doSave(IProgressMonitor monitor) {
		}

		public void doSaveAs() {
		}

		public boolean isDirty() {
			return false;
		}

		public boolean isSaveAsAllowed() {
			return false;
		}

		public void setFocus() {
		}
	}
}
