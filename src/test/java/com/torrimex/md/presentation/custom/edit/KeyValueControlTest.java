/*
 * Tests KeyValueControl on the props entries of the Sales schema node in server.md. The control is
 * built in a throwaway Shell. all and find locate its widgets by type, and click fires the buttons
 * by index. The test then checks the control's result, the table rows, and that the source map
 * still holds its original entries.
 */
package com.torrimex.md.presentation.custom.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.zenriza.md.ui.editor.tests.TestData;

/** The key/value control edits a copy of a key/value attribute's entries through its buttons. */
class KeyValueControlTest
{
	@Test
	void addReplaceMoveAndRemoveEditACopyOfTheAttributeEntries() throws Exception
	{
		TestData.project();
		EMap<String, String> props = TestData.root("server.md").getNodeByName("com.demo.schema", "Sales")
				.getAttributeByCode("props").getValueEntry();
		Shell shell = new Shell();
		try
		{
			// Built with null for both constructor arguments; createControl must run before
			// setInput.
			KeyValueControl control = new KeyValueControl(null, null);
			List<Control> all = all(control.createControl(shell));
			control.setInput(props);
			Combo key = find(all, Combo.class).get(0);
			Text value = find(all, Text.class).get(0);
			Table table = find(all, Table.class).get(0);
			// Buttons are addressed only by their index in widget-tree order, so reordering them
			// in the control breaks this sequence.
			List<Button> buttons = find(all, Button.class);

			key.setText("c");
			value.setText("3");
			click(buttons.get(0));
			// After adding c=3 there are three rows, so index 2 is meant to be the new row.
			table.setSelection(2);
			click(buttons.get(2));
			table.setSelection(0);
			click(buttons.get(3));
			// Adding b again with a new value replaces the existing entry: the result holds one b,
			// with value 20.
			key.setText("b");
			value.setText("20");
			click(buttons.get(0));
			table.setSelection(0);
			click(buttons.get(1));

			// The result and the table show the edits, while the map passed to setInput still has
			// a=1 and b=2, so the control changed a copy.
			assertEquals(List.of("a=1", "b=20"), entries(control.getResult()));
			assertEquals(List.of("a", "b"), Arrays.stream(table.getItems()).map(i -> i.getText(0)).toList());
			assertEquals(List.of("a=1", "b=2"), entries(props));
		}
		finally
		{
			// Disposed in finally so the shell and its widgets go away even when an assertion
			// fails.
			shell.dispose();
		}
	}

	private static List<String> entries(EMap<String, String> map)
	{
		return map.stream().map(e -> e.getKey() + "=" + e.getValue()).toList();
	}

	private static void click(Button button)
	{
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static List<Control> all(Control control)
	{
		// Depth-first, parent before children, so find returns widgets in the order they appear in
		// the tree.
		List<Control> all = new ArrayList<>(List.of(control));
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				all.addAll(all(child));
		return all;
	}

	private static <T> List<T> find(List<Control> controls, Class<T> type)
	{
		return controls.stream().filter(type::isInstance).map(type::cast).toList();
	}
}
