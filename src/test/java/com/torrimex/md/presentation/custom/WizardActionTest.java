/*
 * Tests the first create-child wizard action that MdMenuUtil offers for the root of dirs.md, with
 * transactions on. Finish appends a Folder child filled from a temporary directory. A second run
 * that is cancelled leaves both the root's children and the new child's children unchanged.
 */
package com.torrimex.md.presentation.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.MdEditor;
import com.torrimex.md.presentation.MdEditorPlugin;
import com.zenriza.md.ui.editor.preference.MdPreferenceConstants;
import com.zenriza.md.ui.editor.tests.Dialogs;
import com.zenriza.md.ui.editor.ui.MdMenuUtil;

class WizardActionTest
{
	private MdEditor editor;

	@AfterEach
	void close()
	{
		// Closed without saving, and the transaction preference goes back to its default for other
		// tests.
		Dialogs.page().closeEditor(editor, false);
		MdEditorPlugin.getPlugin().getPreferenceStore().setToDefault(MdPreferenceConstants.P_ACTIVE_TRANSACTION);
	}

	@Test
	void createChildRunsTheLevelsWizardFinishCommitsCancelRollsBack() throws Exception
	{
		MdEditorPlugin.getPlugin().getPreferenceStore().setValue(MdPreferenceConstants.P_ACTIVE_TRANSACTION, true);
		Path dir = Files.createTempDirectory("new");
		// A directory with exactly one file, so the new child is expected to list just x.txt.
		Files.writeString(dir.resolve("x.txt"), "x");
		editor = Dialogs.openEditor("dirs.md");
		MdNode root = Dialogs.root(editor);
		// Uses the first action of the list returned for the root selection.
		IAction create = MdMenuUtil.getCreateChildWizard(new StructuredSelection(root), false).get(0);

		Dialogs.drive(create::run, shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			assertEquals("com.example.dir.DirWizard", dialog.getCurrentPage().getWizard().getClass().getName());
			// The directory path goes into the first Combo. The button labelled ReverseProvider_1
			// is pressed before Finish, after which the child lists the directory's file.
			Dialogs.all(shell, Combo.class, c -> true).get(0).setText(dir.toString());
			Dialogs.press(shell, com.torrimex.md.custom.Messages.ReverseProvider_1);
			Dialogs.press(shell, IDialogConstants.FINISH_ID);
		});
		// The new child comes after the two existing children docs and src, so it is found at
		// index 2.
		assertEquals(List.of("docs", "src", "Folder"), root.getNode().stream().map(MdNode::getName).toList());
		MdNode child = root.getNode().get(2);
		assertEquals("com.example.dir.folder", child.getDefType());
		assertEquals(dir.toString(), child.getAttributeByCode("path").getValue());
		assertEquals(List.of("x.txt"), child.getNode().stream().map(MdNode::getName).toList());

		// Cancel is pressed right away; the asserts after it confirm that nothing was added or
		// changed.
		Dialogs.drive(create::run, shell -> Dialogs.press(shell, IDialogConstants.CANCEL_ID));
		assertEquals(List.of("docs", "src", "Folder"), root.getNode().stream().map(MdNode::getName).toList());
		assertEquals(List.of("x.txt"), child.getNode().stream().map(MdNode::getName).toList());
	}
}
