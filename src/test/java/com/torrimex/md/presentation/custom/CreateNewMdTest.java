/*
 * Tests the new-metadata wizard that CreateNewMd opens on the project selected in the Project
 * Explorer. Each test calls open with a Consumer of steps, and that Consumer receives a shell
 * whose data is the WizardDialog. next picks a level through choose and names the file on the page
 * that follows. The test then reads the created file back through TestData and checks with
 * assertOpen that it is the active MdEditor. The locked-component test runs one set of steps
 * against both type choosers. The LOCKED_COMPONENTS_PROPERTY system property and the open editors
 * are shared state that clear resets.
 */
package com.torrimex.md.presentation.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.MdEditor;
import com.zenriza.administration.AdministrationHelper;
import com.zenriza.libraries.management.ui.wizard.ModuleEditionPage;
import com.zenriza.md.ui.editor.tests.Dialogs;
import com.zenriza.md.ui.editor.tests.TestData;

/** New metadata from the Project Explorer (CreateNewMd, MdQuickModelWizard), with either type chooser. */
class CreateNewMdTest
{
	@AfterEach
	void clear()
	{
		// Cleared after every test so that a lock set by one test does not hide levels in the
		// next.
		System.clearProperty(AdministrationHelper.LOCKED_COMPONENTS_PROPERTY);
		// Editors are closed without saving so each test starts with no active editor, which
		// assertOpen depends on.
		Dialogs.page().closeAllEditors(false);
	}

	@Test
	void directoryMetadataGetsTheModuleTypedOnTheModulePageOpensAndRunsTheLevelsWizard() throws Exception
	{
		// A one-element array lets the lambda that handles the nested wizard pass back the wizard
		// it found, because a captured local must be effectively final.
		IWizard[] levelWizard = { null };
		open(shell -> {
			WizardDialog dialog = next(shell, "com.example.dir.root", "dir.md");
			Dialogs.press(shell, IDialogConstants.NEXT_ID);
			assertInstanceOf(ModuleEditionPage.class, dialog.getCurrentPage());
			// The module name goes into the first Text of ModuleEditionPage, and the next line
			// checks that Finish becomes possible after it.
			Dialogs.all(dialog.getCurrentPage().getControl(), Text.class, t -> true).get(0).setText("m1");
			assertTrue(dialog.getCurrentPage().getWizard().canFinish());
			// Pressing Finish here is driven like another dialog: the first block waits until the
			// second block has captured the wizard on the new shell, and the second block then
			// cancels it.
			Dialogs.drive(() -> {
				Dialogs.press(shell, IDialogConstants.FINISH_ID);
				Dialogs.waitFor(() -> levelWizard[0] != null);
			}, wizard -> {
				levelWizard[0] = ((WizardDialog) wizard.getData()).getCurrentPage().getWizard();
				Dialogs.press(wizard, IDialogConstants.CANCEL_ID);
			});
		});
		// Cancelling that second wizard still leaves the file created with the chosen type and
		// typed module, and opened in the editor.
		MdNode root = TestData.root("dir.md");
		assertEquals("com.example.dir.root", root.getDefType());
		assertEquals("m1", root.getAttributeByCode("module").getValue());
		assertOpen("dir.md");
		assertEquals("com.example.dir.DirWizard", levelWizard[0].getClass().getName());
	}

	@Test
	void serverMetadataGetsItsInitialValuesAndNoModulePage() throws Exception
	{
		open(shell -> {
			WizardDialog dialog = next(shell, "com.demo.server", "srv.md");
			// For this level the file page is the last one, so no module page can follow.
			assertFalse(dialog.getCurrentPage().canFlipToNextPage());
			assertTrue(dialog.getCurrentPage().getWizard().canFinish());
			Dialogs.press(shell, IDialogConstants.FINISH_ID);
		});
		MdNode root = TestData.root("srv.md");
		// The steps never type a url, so this value comes from the level's initial values.
		assertEquals("jdbc:demo", root.getAttributeByCode("url").getValue());
		// Null rather than an empty value: the module attribute is not created at all for this
		// level.
		assertNull(root.getAttributeByCode("module"));
		assertOpen("srv.md");
	}

	/** Both choosers: the new one through CreateNewMd, the old one (useOldMdSelectionWizard) on its own. */
	@Test
	void levelOfALockedComponentCannotBeChosen() throws Exception
	{
		// Locks the com.example.dir component, so its levels must not be choosable while
		// com.demo.server stays choosable.
		System.setProperty(AdministrationHelper.LOCKED_COMPONENTS_PROPERTY, "com.example.dir");
		Consumer<Shell> steps = shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			assertTrue(choose(shell, "com.demo.server") && dialog.getCurrentPage().isPageComplete());
			// This passes if the locked level has no row at all (choose returns false) or if it
			// has a row but leaves the page incomplete.
			assertFalse(choose(shell, "com.example.dir.root") && dialog.getCurrentPage().isPageComplete());
			// Cancel is pressed so the dialog closes and the same steps can run again on the
			// second chooser.
			Dialogs.press(shell, IDialogConstants.CANCEL_ID);
		};
		open(steps);
		// A bare Wizard whose finish just returns true is enough to host the old chooser page on
		// its own.
		Wizard oldChooser = new Wizard()
		{
			@Override
			public boolean performFinish()
			{
				return true;
			}
		};
		oldChooser.addPage(new MdChooseTypeCreationPage("types"));
		// The same steps run here, and the cast at the start of steps requires this shell's data
		// to be the WizardDialog.
		Dialogs.drive(() -> new WizardDialog(Dialogs.page().getWorkbenchWindow().getShell(), oldChooser).open(), steps);
	}

	/** Runs CreateNewMd on the project selected in the Project Explorer, with those steps on its wizard. */
	private static void open(Consumer<Shell> steps) throws Exception
	{
		CreateNewMd action = new CreateNewMd();
		// The action reads the explorer selection of the test project, so run creates the file in
		// that project.
		action.selectionChanged(null, Dialogs.explorer(TestData.project()));
		Dialogs.drive(() -> action.run(null), steps);
	}

	/** Clicks the row of the level in the type chooser; false when the chooser does not show it. */
	private static boolean choose(Shell shell, String level)
	{
		// Each entry of page.root is a technology node whose children include the type nodes. Only
		// a node whose level code matches counts, and findFirst().get() throws if the page model
		// has no such node.
		MdChooseTypeCreationPage page = (MdChooseTypeCreationPage) ((WizardDialog) shell.getData()).getCurrentPage();
		Object node = Arrays.stream(page.root).flatMap(tech -> Arrays.stream(tech.getChildren()))
				.filter(n -> n instanceof MdChooseTypeCreationPage.MdTypeTreeNode t && t.getLevel() != null && level.equals(t.getLevel().getCode()))
				.findFirst().get();
		// type nodes are equal to each other (TreeNode compares values): find the row by identity
		Control control = page.treeViewer.getControl();
		// The viewer can be a flat Table or a Tree. In a Tree only the second level, under each
		// top item, is searched.
		Stream<? extends Item> rows = control instanceof Table table ? Arrays.stream(table.getItems())
				: Arrays.stream(((Tree) control).getItems()).flatMap(tech -> Arrays.stream(tech.getItems()));
		Event click = new Event();
		// Rows are matched with == on their data, so a type node that is equal but a different
		// object is not picked up.
		click.item = rows.filter(row -> row.getData() == node).findFirst().orElse(null);
		if (click.item == null)
			return false;
		// The widget selection is set before the event so that listeners reading the selection see
		// this row.
		if (control instanceof Table table)
			table.setSelection((TableItem) click.item);
		else
			((Tree) control).setSelection((TreeItem) click.item);
		// Sends the Selection event with the row as its item, the way a user click would.
		control.notifyListeners(SWT.Selection, click);
		return true;
	}

	/** Chooses the level, goes to the file page and names the file. */
	private static WizardDialog next(Shell shell, String level, String file)
	{
		WizardDialog dialog = (WizardDialog) shell.getData();
		assertTrue(choose(shell, level));
		assertTrue(dialog.getCurrentPage().isPageComplete());
		// Next is pressed only after the page is complete; the following page is expected to be
		// MdNewFileCreationPage, or the cast fails.
		Dialogs.press(shell, IDialogConstants.NEXT_ID);
		((MdNewFileCreationPage) dialog.getCurrentPage()).setFileName(file);
		return dialog;
	}

	private static void assertOpen(String file)
	{
		assertInstanceOf(MdEditor.class, Dialogs.page().getActiveEditor());
		// FileEditorInput equality compares the underlying file, so this checks which file the
		// active editor shows.
		assertEquals(new FileEditorInput(TestData.file(file)), Dialogs.page().getActiveEditor().getEditorInput());
	}
}
