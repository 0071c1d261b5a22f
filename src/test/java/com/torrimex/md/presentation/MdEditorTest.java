/*
 * Drives the metadata editor opened on server.md in a running workbench. It covers:the menu
 * actions for the selection, create-child and change-of-type actions with their undo, and a save
 * onto a read-only file. It also covers editor reuse across input forms, tree labels after the
 * linked sub.md changes, and the sub-metadata file wizard. The remaining cases are the Properties
 * view, opening a link and the XPath expressions popup. Each test opens a new editor first and
 * closes all editors without saving afterwards. select() sets the viewer selection that the menu
 * contributor and the commands read. Dialogs.drive runs an action and hands the shell it opens to
 * a callback that answers it.
 */
package com.torrimex.md.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.ui.action.CreateChildAction;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torrimex.md.MdFactory;
import com.torrimex.md.MdPackage;
import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.custom.MdLinkHelper;
import com.torrimex.md.presentation.custom.MdNewFileCreationPage;
import com.zenriza.md.ui.editor.tests.TestData;
import com.zenriza.md.ui.editor.tests.Dialogs;
import com.zenriza.md.ui.editor.ui.MdMenuUtil;

/** The editor, its menus, change of type, opening a link, link with the Project Explorer and XPath expressions. */
class MdEditorTest
{
	private IWorkbenchPage page;
	private MdEditor editor;
	private MdNode root;

	@BeforeEach
	void open() throws Exception
	{
		editor = Dialogs.openEditor("server.md");
		page = Dialogs.page();
		root = Dialogs.root(editor);
	}

	@AfterEach
	void close()
	{
		// Closes without saving, so an editor a test leaves dirty does not stop on a save prompt.
		page.closeAllEditors(false);
	}

	private MdNode select(Object object)
	{
		editor.getViewer().setSelection(new StructuredSelection(object));
		// Returns the node so calls can chain on it; configurations and other objects are still
		// selected but give null.
		return object instanceof MdNode ? (MdNode) object : null;
	}

	@Test
	void createChildMenuAddsAChildThatUndoRemovesAndSaveWrites() throws Exception
	{
		MdNode sales = select(root.getNodeByName("com.demo.schema", "Sales"));
		MenuManager menu = new MenuManager();
		((MdActionBarContributor) editor.getEditorSite().getActionBarContributor()).menuAboutToShow(menu);
		List<IAction> createChild = createChildActions(menu);
		// Sales gets three create-child actions, in menu order; the first creates a Table.
		assertEquals(List.of("Table", "View", "Schema Configuration"), createChild.stream().map(IAction::getText).toList());

		// Running it adds a third child and makes the editor dirty. Undo removes the child and
		// redo puts it back, so the save below has a change to write.
		createChild.get(0).run();
		assertEquals(3, sales.getNode().size());
		assertTrue(editor.isDirty());
		editor.getEditingDomain().getCommandStack().undo();
		assertEquals(2, sales.getNode().size());
		editor.getEditingDomain().getCommandStack().redo();
		// With the file read-only, the save shows a dialog titled MdEditor_15, cancels the monitor
		// and leaves the editor dirty. Once the file is writable again, a save with a null monitor
		// clears the dirty state, and the file then contains the new Table.
		TestData.setReadOnly("server.md", true);
		NullProgressMonitor monitor = new NullProgressMonitor();
		String[] shown = { null };
		Dialogs.drive(() -> editor.doSave(monitor), shell -> {
			shown[0] = shell.getText();
			shell.close();
		});
		assertEquals(Messages.MdEditor_15, shown[0]);
		assertTrue(monitor.isCanceled());
		assertTrue(editor.isDirty());
		TestData.setReadOnly("server.md", false);
		editor.doSave(null);
		assertFalse(editor.isDirty());
		String saved = new String(TestData.file("server.md").getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(saved.contains("name=\"Table\""), saved);

		// Reopening server.md through the IDE returns the same editor. For sub.md, a URI input, a
		// URI with a fragment and a file input all give one editor, and a URI input of server.md
		// gives back the first editor.
		assertSame(editor, IDE.openEditor(page, TestData.file("server.md")));
		IEditorPart sub = page.openEditor(new URIEditorInput(TestData.uri("sub.md")), MdEditor.ID);
		assertSame(sub, page.openEditor(new URIEditorInput(TestData.uri("sub.md").appendFragment("tab9")), MdEditor.ID));
		assertSame(sub, IDE.openEditor(page, TestData.file("sub.md")));
		assertSame(editor, page.openEditor(new URIEditorInput(TestData.uri("server.md")), MdEditor.ID));
	}

	/** A configuration, or no selection, gets none of the actions of the node selected before. */
	@Test
	void menusShowNoActionsOfThePreviousSelection()
	{
		MdNode sales = select(root.getNodeByName("com.demo.schema", "Sales"));
		assertFalse(selectionActions().isEmpty());
		// Selecting a configuration, or clearing the selection, must leave no selection actions.
		// Actions built for the previous node must not linger.
		select(sales.getConfiguration().get(0));
		assertEquals(List.of(), selectionActions());
		select(sales);
		editor.getViewer().setSelection(StructuredSelection.EMPTY);
		assertEquals(List.of(), selectionActions());
	}

	/** The texts of the submenus' actions made for the selection, beside the create-child ones. */
	private List<String> selectionActions()
	{
		MenuManager menu = new MenuManager();
		((MdActionBarContributor) editor.getEditorSite().getActionBarContributor()).menuAboutToShow(menu);
		List<String> texts = new ArrayList<>();
		// Scans one level of submenus and skips create-child actions, which createChildActions
		// counts separately.
		for (IContributionItem item : menu.getItems())
			if (item instanceof MenuManager sub)
				for (IContributionItem i : sub.getItems())
					if (i instanceof ActionContributionItem a && !(a.getAction() instanceof CreateChildAction))
						texts.add(a.getAction().getText());
		return texts;
	}

	/** A reload of the linked file shows in the tree; unnamed nodes show their type; closing logs no error. */
	@Test
	void treeShowsReloadedLinksAndTypesOfUnnamedNodesAndClosesWithoutError() throws Exception
	{
		// The first metaDataLink of the root shows as Items. sub.md is then rewritten on disk with
		// Things in place of Items, and the label is polled until the reload reaches the tree.
		Object link = ((List<?>) root.eGet(MdPackage.eINSTANCE.getMdNode_MetaDataLink())).get(0);
		TreeViewer viewer = (TreeViewer) editor.getViewer();
		assertEquals("Items", ((TreeItem) viewer.testFindItem(link)).getText());
		IFile sub = TestData.file("sub.md");
		sub.write(sub.readString().replace("Items", "Things").getBytes(sub.getCharset()), true, false, false, null);
		assertTrue(Dialogs.waitFor(() -> "Things".equals(((TreeItem) viewer.testFindItem(link)).getText())));

		ILabelProvider labels = (ILabelProvider) viewer.getLabelProvider();
		// Nodes with no name are labelled by their type, Node or Configuration.
		assertEquals("Node", labels.getText(MdFactory.eINSTANCE.createMdNode()));
		assertEquals("Configuration", labels.getText(MdFactory.eINSTANCE.createConfiguration()));

		// The listener collects any status logged while the editor closes, and the list must stay
		// empty; finally removes the listener even if closing throws.
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try
		{
			page.closeEditor(editor, false);
		}
		finally
		{
			Platform.removeLogListener(listener);
		}
		assertEquals(List.of(), logged);
	}

	@Test
	void createSubMetadataFileWritesASubFileOfTheNodeWithItsOverridableAttributesAndOpensIt() throws Exception
	{
		MdNode sales = select(root.getNodeByName("com.demo.schema", "Sales"));
		MenuManager menu = new MenuManager();
		((MdActionBarContributor) editor.getEditorSite().getActionBarContributor()).menuAboutToShow(menu);
		// The create-sub-metadata action sits in the create-child submenu and is found by its
		// text, MdMenuUtil_66.
		IAction create = Arrays.stream(childMenu(menu).getItems()).filter(ActionContributionItem.class::isInstance)
				.map(i -> ((ActionContributionItem) i).getAction())
				.filter(a -> com.zenriza.md.ui.editor.ui.Messages.MdMenuUtil_66.equals(a.getText())).findFirst().get();
		// The wizard callback sets the folder of server.md and the file name sales.md, then
		// presses Finish.
		Dialogs.drive(create::run, shell -> {
			MdNewFileCreationPage page = (MdNewFileCreationPage) ((WizardDialog) shell.getData()).getCurrentPage();
			page.setContainerFullPath(TestData.file("server.md").getParent().getFullPath());
			page.setFileName("sales.md");
			Dialogs.press(shell, IDialogConstants.FINISH_ID);
		});
		// The new file is a sub-md whose ref points at Sales and which holds only the catalog
		// attribute, with value cat1. The wizard also opens the file in an MdEditor with a file
		// input.
		MdNode sub = TestData.root("sales.md");
		assertTrue(sub.isSubMd());
		assertEquals(EcoreUtil.getURI(sales), EcoreUtil.getURI(sub.getRef()));
		assertEquals(List.of("com.demo.schema.catalog=cat1"), sub.getAttribute().stream().map(a -> a.getDefType() + "=" + a.getValue()).toList());
		assertInstanceOf(MdEditor.class, page.getActiveEditor());
		assertEquals(new FileEditorInput(TestData.file("sales.md")), page.getActiveEditor().getEditorInput());
	}

	private static IMenuManager childMenu(MenuManager menu)
	{
		// Returns the submenu whose text is the create-child label, or null when there is none.
		for (IContributionItem item : menu.getItems())
			if (item instanceof MenuManager sub && MdEditorPlugin.INSTANCE.getString("_UI_CreateChild_menu_item").equals(sub.getMenuText()))
				return sub;
		return null;
	}

	private static List<IAction> createChildActions(MenuManager menu)
	{
		return Arrays.stream(childMenu(menu).getItems()).filter(ActionContributionItem.class::isInstance)
				.map(i -> ((ActionContributionItem) i).getAction()).filter(CreateChildAction.class::isInstance).toList();
	}

	@Test
	void propertiesViewShowsTheSelectedNode() throws Exception
	{
		select(root.getNodeByName("com.demo.schema", "Sales"));
		// The view is shown and the editor is activated again so the sheet takes the editor's
		// selection. The first table of the page is polled until column 1 holds Sales; after Hr is
		// selected, the same table shows Hr without waiting.
		PropertySheet view = (PropertySheet) page.showView("org.eclipse.ui.views.PropertySheet");
		page.activate(editor);
		Table table = Dialogs.all(view.getCurrentPage().getControl(), Table.class, t -> true).get(0);
		assertTrue(Dialogs.waitFor(() -> Arrays.stream(table.getItems()).anyMatch(i -> "Sales".equals(i.getText(1)))));
		select(root.getNodeByName("com.demo.schema", "Hr"));
		assertTrue(Arrays.stream(table.getItems()).anyMatch(i -> "Hr".equals(i.getText(1))));
	}

	@Test
	void changeToIsAppliedWhenConsistentAndForcedOnlyOnYes()
	{
		MdNode orders = select(root.getNodeByName("com.demo.schema", "Sales").getNode().get(0));
		// Orders, a table, has one change-to action, View. Answering No in its dialog leaves the
		// type, and Yes applies the change.
		List<IAction> changeTo = MdMenuUtil.getChangeToAction(editor.getViewer().getSelection());
		assertEquals(List.of("View"), changeTo.stream().map(IAction::getText).toList());
		Dialogs.drive(changeTo.get(0)::run, shell -> Dialogs.press(shell, IDialogConstants.NO_LABEL));
		assertEquals("com.demo.table", orders.getDefType());
		Dialogs.drive(changeTo.get(0)::run, shell -> Dialogs.press(shell, IDialogConstants.YES_LABEL));
		assertEquals("com.demo.view", orders.getDefType());
		// After the change, the create-child menu offers the view's children, Column and View
		// Configuration, so the menu follows the new level.
		MenuManager menu = new MenuManager();
		editor.menuAboutToShow(menu);
		assertEquals(List.of("Column", "View Configuration"), createChildActions(menu).stream().map(IAction::getText).toList());

		MdNode customers = select(root.getNodeByName("com.demo.schema", "Sales").getNode().get(1));
		// For Customers the action changes the type without any dialog being driven.
		MdMenuUtil.getChangeToAction(editor.getViewer().getSelection()).get(0).run();
		assertEquals("com.demo.view", customers.getDefType());
	}

	@Test
	void openMetadataOpensTheLinkTargetAndLinkHelperGivesTheFileOfTheSelection() throws Exception
	{
		// findSelection gives the file holding the selected object: server.md for Sales and sub.md
		// for the link.
		MdLinkHelper linkHelper = new MdLinkHelper();
		select(root.getNodeByName("com.demo.schema", "Sales"));
		assertEquals(TestData.file("server.md"), linkHelper.findSelection(editor.getEditorInput()).getFirstElement());
		select(root.eGet(MdPackage.eINSTANCE.getMdNode_MetaDataLink()) instanceof List<?> links ? links.get(0) : null);
		assertEquals(TestData.file("sub.md"), linkHelper.findSelection(editor.getEditorInput()).getFirstElement());

		// The open command activates an editor with a URI input on sub.md, compared here without
		// its fragment, and selects Items in it.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.torrimex.md.presentation.openMetadata", null);
		MdEditor target = assertInstanceOf(MdEditor.class, page.getActiveEditor());
		assertEquals(TestData.uri("sub.md"), ((URIEditorInput) target.getEditorInput()).getURI().trimFragment());
		assertEquals("Items", ((MdNode) ((IStructuredSelection) target.getViewer().getSelection()).getFirstElement()).getName());
	}

	@Test
	void xpathExpressionsOfTheNodeAreListedFilteredAndRun() throws Exception
	{
		select(root.getNodeByName("com.demo.schema", "Sales"));
		// The command opens a popup titled with the node name. Its table lists three expressions
		// and the filter text catalog leaves one. A default-selection event on that row runs the
		// expression.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.zenriza.md.ui.editor.xpathExpressions", null);
		String title = String.format(com.zenriza.md.ui.editor.ui.Messages.XPathExpressionPopup_0, "Sales");
		Shell shell = Arrays.stream(Display.getCurrent().getShells()).filter(s -> title.equals(s.getText())).findFirst().get();
		try
		{
			Table table = Dialogs.all(shell, Table.class, t -> true).get(0);
			assertEquals(3, table.getItemCount());
			Dialogs.all(shell, Text.class, t -> true).get(0).setText("catalog");
			assertEquals(1, table.getItemCount());
			table.setSelection(0);
			Event event = new Event();
			event.item = table.getItem(0);
			table.notifyListeners(SWT.DefaultSelection, event);
		}
		finally
		{
			// Disposed in finally, so a failing assertion does not leave the popup open for later
			// tests.
			shell.dispose();
		}
		TextConsole console = null;
		// The result goes to the console named XPath, which is polled until it holds cat1; the
		// console text is the failure message.
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (c.getName().equals("XPath"))
				console = (TextConsole) c;
		assertNotNull(console);
		TextConsole xpath = console;
		assertTrue(Dialogs.waitFor(() -> xpath.getDocument().get().contains("cat1")), xpath.getDocument().get());
	}
}
