/*
 * Tests PropertyPageAction, which opens a PreferenceDialog of property pages for the selected
 * MdNode. The first test edits attributes through the page widgets with transactions on, then
 * checks that OK keeps the edits and Cancel reverts them. page and pageNames reach the dialog
 * through the shell's data. The editor field and the P_ACTIVE_TRANSACTION preference are shared
 * with close, which resets both.
 */
package com.torrimex.md.presentation.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.MdEditor;
import com.torrimex.md.presentation.MdEditorPlugin;
import com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI;
import com.zenriza.md.ui.editor.preference.MdPreferenceConstants;
import com.zenriza.md.ui.editor.tests.Dialogs;
import com.zenriza.md.ui.editor.tests.TestData;
import com.zenriza.ui.custom.out.Messages;

class PropertyPageActionTest
{
	/**
	 * Only the first test opens an editor, which is why close checks for null.
	 */
	private MdEditor editor;

	@AfterEach
	void close()
	{
		if (editor != null)
			Dialogs.page().closeEditor(editor, false);
		// Reset so that the transaction setting does not leak into other tests.
		MdEditorPlugin.getPlugin().getPreferenceStore().setToDefault(MdPreferenceConstants.P_ACTIVE_TRANSACTION);
	}

	@Test
	void okKeepsTheEditsCancelRollsThemBack() throws Exception
	{
		// Transactions are switched on before opening the editor, which the Cancel rollback
		// checked later relies on.
		MdEditorPlugin.getPlugin().getPreferenceStore().setValue(MdPreferenceConstants.P_ACTIVE_TRANSACTION, true);
		editor = Dialogs.openEditor("dirs.md");
		MdNode root = Dialogs.root(editor);
		PropertyPageAction action = new PropertyPageAction(new StructuredSelection(root));
		Dialogs.drive(action::run, shell -> {
			// Texts are used by index: path first, then password, then the value field of the
			// key/value control.
			List<Text> texts = Dialogs.all(page(shell), Text.class, t -> true);
			assertEquals("/data/dirs", texts.get(0).getText());
			texts.get(0).setText("/data/other");
			texts.get(1).setText("secret");
			// The key goes into the first Combo and its value into the third Text, then the button
			// labelled AbstractKeyValueControl_2 records the pair before OK.
			Dialogs.all(page(shell), Combo.class, c -> true).get(0).setText("charset");
			texts.get(2).setText("UTF-8");
			Dialogs.press(shell, Messages.AbstractKeyValueControl_2);
			Dialogs.press(shell, IDialogConstants.OK_ID);
		});
		assertEquals("/data/other", root.getAttributeByCode("path").getValue());
		// The stored password is compared only after conversion by SemaphoreManagerI, not as
		// stored.
		assertEquals("secret", new SemaphoreManagerI().getStringAsciiInfo(root.getAttributeByCode("password").getValue()));
		assertEquals("UTF-8", root.getAttributeByCode("options").getValueEntry().get("charset"));
		// A second run with the same key replaces the value of the existing charset entry.
		Dialogs.drive(action::run, shell -> {
			Dialogs.all(page(shell), Combo.class, c -> true).get(0).setText("charset");
			Dialogs.all(page(shell), Text.class, t -> true).get(2).setText("UTF-16");
			Dialogs.press(shell, Messages.AbstractKeyValueControl_2);
			Dialogs.press(shell, IDialogConstants.OK_ID);
		});
		assertEquals("UTF-16", root.getAttributeByCode("options").getValueEntry().get("charset"));

		// After Cancel the path is again the value committed by the first OK, not the typed one.
		Dialogs.drive(action::run, shell -> {
			Dialogs.all(page(shell), Text.class, t -> true).get(0).setText("/data/cancelled");
			Dialogs.press(shell, IDialogConstants.CANCEL_ID);
		});
		assertEquals("/data/other", root.getAttributeByCode("path").getValue());
	}

	/** The folder level names the page, which refuses the root of a sub-metadata file. */
	@Test
	void aPageThatIsAvailableRefusesIsLeftOut() throws Exception
	{
		TestData.project();
		// A fresh editing domain keeps this resource set apart from any open editor.
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		MdNode sub = TestData.root(domain.getResourceSet(), "dirs-src.md");
		MdNode src = (MdNode) sub.getRef();
		// The source node gets only the Folder page, and the sub-metadata root gets no page at
		// all.
		assertEquals(List.of("Folder"), pageNames(src));
		assertEquals(List.of(), pageNames(sub));
	}

	private static Control page(Shell shell)
	{
		return ((IPreferencePage) ((PreferenceDialog) shell.getData()).getSelectedPage()).getControl();
	}

	private static List<String> pageNames(MdNode node)
	{
		List<String> names = new ArrayList<>();
		// Titles are collected in PRE_ORDER from the preference manager, and the dialog is then
		// cancelled so nothing is applied.
		Dialogs.drive(new PropertyPageAction(new StructuredSelection(node))::run, shell -> {
			((PreferenceDialog) shell.getData()).getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)
					.forEach(n -> names.add(n.getPage().getTitle()));
			Dialogs.press(shell, IDialogConstants.CANCEL_ID);
		});
		return names;
	}
}
