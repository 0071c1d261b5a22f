package com.zenriza.md.ui.editor.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;

import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.MdEditor;

/** Runs the jobs as a user does: from an open md editor, through the modal dialogs they open. */
public final class Dialogs
{
	private Dialogs()
	{
	}

	/** The md editor opened on a fresh copy of that test data file. */
	public static MdEditor openEditor(String name) throws Exception
	{
		TestData.project();
		return (MdEditor) IDE.openEditor(page(), TestData.file(name));
	}

	/** The root node of the editor's file. */
	public static MdNode root(MdEditor editor)
	{
		return ((DocumentRoot) editor.getEditingDomain().getResourceSet().getResources().get(0).getContents().get(0)).getNode();
	}

	public static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Selects those resources in the Project Explorer, made the active part, and returns its selection. */
	public static IStructuredSelection explorer(Object... resources) throws Exception
	{
		IViewPart explorer = page().showView(IPageLayout.ID_PROJECT_EXPLORER);
		IStructuredSelection[] selection = { null };
		waitFor(() -> {
			((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(resources));
			selection[0] = (IStructuredSelection) explorer.getSite().getSelectionProvider().getSelection();
			return selection[0].size() == resources.length;
		});
		return selection[0];
	}

	/** Runs open, which opens a modal dialog, and the steps on the dialog's shell once it is open. */
	public static void drive(Runnable open, Consumer<Shell> steps)
	{
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		Throwable[] failure = { null };
		boolean[] done = { false };
		display.timerExec(100, new Runnable()
		{
			public void run()
			{
				Shell shell = Arrays.stream(display.getShells()).filter(s -> !before.contains(s) && s.isVisible() && !(s.getData() instanceof ProgressMonitorDialog)).findFirst().orElse(null);
				if (shell == null && !done[0])
					display.timerExec(100, this);
				else if (shell != null)
					try
					{
						steps.accept(shell);
					}
					catch (Throwable t)
					{
						failure[0] = failure[0] != null ? failure[0] : t;
						shell.close();
					}
			}
		});
		// an unexpected dialog (e.g. an error) would block the steps: close what is still open after 30 s
		display.timerExec(30000, () -> Arrays.stream(display.getShells()).filter(s -> !done[0] && !before.contains(s)).forEach(s -> {
			failure[0] = new AssertionError("Left open: " + s.getText());
			s.close();
		}));
		open.run();
		done[0] = true;
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	/** Presses the button whose getData() (a dialog button's IDialogConstants id) or text is the key. */
	public static void press(Shell shell, Object key)
	{
		Button button = all(shell, Button.class, b -> key.equals(b.getData()) || key.equals(b.getText())).get(0);
		button.notifyListeners(SWT.MouseUp, new Event());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The controls of that type under the given one that pass the test, in tree order. */
	public static <T> List<T> all(Control control, Class<T> type, Predicate<T> test)
	{
		List<T> found = new ArrayList<>();
		if (type.isInstance(control) && test.test(type.cast(control)))
			found.add(type.cast(control));
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				found.addAll(all(child, type, test));
		return found;
	}

	/** Runs the event loop until the condition holds, 10 s at most. */
	public static boolean waitFor(BooleanSupplier condition)
	{
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
			if (!display.readAndDispatch())
			{
				display.timerExec(20, () -> {});
				display.sleep();
			}
		return condition.getAsBoolean();
	}
}
