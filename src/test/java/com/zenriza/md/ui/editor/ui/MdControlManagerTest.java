/*
 * Binds four SWT controls to attributes of the server node loaded into a transactional editing
 * domain, drives them as a user would, and checks the node, the completeness flag and the command
 * stack. A second manager bound to the same password attribute reads the stored value back as
 * plain text, and four undos restore the loaded state.
 */
package com.zenriza.md.ui.editor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.torrimex.md.MdNode;
import com.zenriza.engine.objects.data.baseobjects.SemaphoreManagerI;
import com.zenriza.md.ui.editor.tests.TestData;

/** Controls bound to a node's attributes show their values and record edits as undoable commands. */
class MdControlManagerTest
{
	@Test
	void editsAreRecordedAsUndoableCommandsAndThePasswordIsStoredEncrypted() throws Exception
	{
		TestData.project();
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		CommandStack stack = domain.getCommandStack();
		MdNode server = TestData.root(domain.getResourceSet(), "server.md");
		Shell shell = new Shell();
		try
		{
			Text url = new Text(shell, SWT.BORDER);
			Combo schema = new Combo(shell, SWT.READ_ONLY);
			Button secure = new Button(shell, SWT.CHECK);
			Text password = new Text(shell, SWT.PASSWORD);
			Control[] controls = { url, schema, secure, password };
			String[] xmlNames = { "URL", "SCHEMA", "SECURE", "PASSWORD" };
			MdControlManager manager = new MdControlManager();
			for (int i = 0; i < 4; i++)
				manager.addControl(controls[i], server, xmlNames[i], MdControlManager.VALUE, true, false);
			// init fills the controls from the node without putting a command on the stack.
			manager.init();
			assertEquals("jdbc:demo", url.getText());
			assertEquals(List.of("Hr", "Sales"), List.of(schema.getItems()));
			assertFalse(manager.isComplete());
			assertFalse(stack.canUndo());

			url.setText("jdbc:other");
			schema.select(1);
			// In SWT, Combo.select and Button.setSelection send no Selection event, so the
			// listeners are notified by hand; Text.setText sends Modify by itself.
			schema.notifyListeners(SWT.Selection, new Event());
			secure.setSelection(true);
			secure.notifyListeners(SWT.Selection, new Event());
			password.setText("s3cret");
			assertTrue(manager.isComplete());
			// Attributes are looked up by lower-case code, although the controls were bound by
			// upper-case XML name.
			assertEquals(List.of("jdbc:other", "Sales", "true"), Stream.of("url", "schema", "secure").map(c -> value(server, c)).toList());
			String stored = value(server, "password");
			assertNotEquals("s3cret", stored);
			// The stored value differs from the typed text but decodes back to it through
			// SemaphoreManagerI.
			assertEquals("s3cret", new SemaphoreManagerI().getStringAsciiInfo(stored));

			Text shown = new Text(shell, SWT.PASSWORD);
			MdControlManager display = new MdControlManager();
			display.addControl(shown, server, "PASSWORD", MdControlManager.VALUE, false, false);
			display.init();
			assertEquals("s3cret", shown.getText());

			// One undo per edited control empties the stack, so each edit was recorded as exactly
			// one command.
			for (int i = 0; i < 4; i++)
				stack.undo();
			assertFalse(stack.canUndo());
			assertEquals("jdbc:demo", value(server, "url"));
			// The password attribute is gone after undo, so editing created it rather than filling
			// an existing one.
			assertNull(server.getAttributeByCode("password"));
		}
		finally
		{
			shell.dispose();
		}
	}

	private static String value(MdNode node, String code)
	{
		return node.getAttributeByCode(code).getValue();
	}
}
