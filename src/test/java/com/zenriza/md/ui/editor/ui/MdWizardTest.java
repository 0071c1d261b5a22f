/*
 * One test checks that retrieveWizard builds an instance of the class the level names, marked as
 * creation only when the boolean argument is passed, and gives null for no level. The other writes
 * a small directory tree to a temporary folder, opens dirs.md in the editor and drives the wizard
 * action: it reverses the directory, unchecks lib, searches the comparison and finishes, then
 * checks the root node the merge left behind.
 */
package com.zenriza.md.ui.editor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.Util;
import com.torrimex.md.presentation.MdEditor;
import com.torrimex.tech.Level;
import com.zenriza.md.ui.editor.reverse.MdDiffNode;
import com.zenriza.md.ui.editor.tests.Dialogs;
import com.zenriza.md.ui.editor.tests.TestData;

class MdWizardTest
{
	@Test
	void retrieveWizardMakesTheLevelsWizardWithOrWithoutTheCreationArgument() throws Exception
	{
		TestData.project();
		Level level = TestData.root("dirs.md").getLevel();
		MdWizard plain = MdWizard.retrieveWizard(level);
		MdWizard creation = MdWizard.retrieveWizard(level, new Util.ParameterWrapper(boolean.class, Boolean.TRUE));
		assertEquals(level.getWizardClass(), plain.getClass().getName());
		assertFalse(plain.isCreation());
		assertTrue(creation.isCreation());
		assertNull(MdWizard.retrieveWizard(null));
	}

	/**
	 * The wizard reverses a directory made here: the comparison is searched; the part left checked is merged, nodes
	 * only stored are kept.
	 */
	@Test
	void theCheckedPartOfTheReversedDirectoryIsMergedIntoTheNode() throws Exception
	{
		Path dir = Files.createTempDirectory("dirs");
		Files.createDirectories(dir.resolve("lib"));
		// createDirectories returns the docs path, so a.txt is written inside it; its ten
		// characters are ten bytes.
		Files.writeString(Files.createDirectories(dir.resolve("docs")).resolve("a.txt"), "0123456789");
		// Three bytes, which reappear as the size attribute "3" of new.md.
		Files.writeString(dir.resolve("docs/new.md"), "abc");
		Files.writeString(dir.resolve("lib/x.jar"), "jar!");
		MdEditor editor = Dialogs.openEditor("dirs.md");
		try
		{
			MdNode root = Dialogs.root(editor);
			Dialogs.drive(MdMenuUtil.getWizardAction(new StructuredSelection(root))::run, shell -> {
				Dialogs.all(shell, Combo.class, c -> true).get(0).setText(dir.toString());
				Dialogs.press(shell, com.torrimex.md.custom.Messages.ReverseProvider_1);
				Tree reversed = Dialogs.all(shell, Tree.class, t -> true).get(0);
				assertEquals(List.of("docs", "lib"), List.of(reversed.getItems()).stream().map(i -> ((MdNode) i.getData()).getName()).toList());
				// In SWT, TreeItem.setChecked sends no event, so the check is also announced as a
				// Selection event with detail CHECK, as a user click would send it.
				Event uncheck = new Event();
				uncheck.item = reversed.getItem(1);
				uncheck.detail = SWT.CHECK;
				reversed.getItem(1).setChecked(false);
				reversed.notifyListeners(SWT.Selection, uncheck);
				Text search = Dialogs.all(shell, Text.class, t -> true).get(0);
				search.notifyListeners(SWT.FocusIn, new Event());
				search.setText("new");
				// The reversed tree is the first Tree of the shell and the comparison tree the
				// second.
				Tree comparison = Dialogs.all(shell, Tree.class, t -> true).get(1);
				assertEquals("new.md", ((MdDiffNode) comparison.getSelection()[0].getData()).getLabel());
				Dialogs.press(shell, IDialogConstants.FINISH_ID);
			});
			// lib, left unchecked, is not merged; src exists only in the stored file and is kept.
			assertEquals(List.of("docs", "src"), root.getNode().stream().map(MdNode::getName).toList());
			MdNode docs = root.getNode().get(0);
			assertEquals(dir.resolve("docs").toString(), docs.getAttributeByCode("path").getValue());
			assertEquals(List.of("a.txt", "new.md"), docs.getNode().stream().map(MdNode::getName).toList());
			assertEquals("3", docs.getNode().get(1).getAttributeByCode("size").getValue());
			assertEquals(List.of("b.java", "c.java"), root.getNode().get(1).getNode().stream().map(MdNode::getName).toList());
			assertEquals(dir.toString(), root.getAttributeByCode("path").getValue());
		}
		finally
		{
			// Closing without saving leaves the editor's changes to dirs.md unsaved.
			Dialogs.page().closeEditor(editor, false);
		}
	}
}
