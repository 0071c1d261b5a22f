/*
 * Tests MdPreferencePage, opened through PreferencesUtil without blocking. The test resets three
 * keys to their defaults and checks the check boxes show them. It then unticks the first box,
 * presses OK, and reads the stored value through MdPreferenceConstants.getBoolean. buttons walks
 * the widget tree to find check boxes or a dialog button by id.
 */
package com.zenriza.md.ui.editor.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.torrimex.md.presentation.MdEditorPlugin;

class MdPreferencePageTest
{
	@Test
	void pageShowsDefaultsAndStoresWhatIsChanged()
	{
		IPreferenceStore store = MdEditorPlugin.getPlugin().getPreferenceStore();
		// Reset first so the page shows defaults even if another test changed them, for instance
		// PropertyPageActionTest setting P_ACTIVE_TRANSACTION.
		for (String key : List.of(MdPreferenceConstants.P_ACTIVE_TRANSACTION, MdPreferenceConstants.P_SHOW_IF_USE,
				MdPreferenceConstants.P_CHECK_CLOSED_PROJECT_ON_MOVE))
			store.setToDefault(key);
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.zenriza.md.ui.editor.preference.MdPreferencePage", null, null);
		// Without blocking, open returns at once and the test can work the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try
		{
			MdPreferencePage page = assertInstanceOf(MdPreferencePage.class, dialog.getSelectedPage());
			List<Button> checks = buttons(page.getControl(), null);
			// In widget order the defaults are true, false, true; the first box is
			// P_ACTIVE_TRANSACTION, as the check after OK shows.
			assertEquals(List.of(true, false, true), checks.stream().map(Button::getSelection).toList());

			checks.get(0).setSelection(false);
			// setSelection sends no event, so Selection is fired by hand to let the page see the
			// change.
			checks.get(0).notifyListeners(SWT.Selection, null);
			Button ok = buttons(dialog.getShell(), IDialogConstants.OK_ID).get(0);
			// OK is pressed through its Selection listener, and the page stores the changed value.
			ok.notifyListeners(SWT.Selection, null);
			assertFalse(MdPreferenceConstants.getBoolean(MdPreferenceConstants.P_ACTIVE_TRANSACTION));
		}
		finally
		{
			dialog.close();
			// The preference is put back to its default whether or not the asserts passed.
			store.setToDefault(MdPreferenceConstants.P_ACTIVE_TRANSACTION);
		}
	}

	/** The check boxes under a control, or with an id the dialog button of that id. */
	private static List<Button> buttons(Control control, Integer id)
	{
		List<Button> found = new ArrayList<>();
		// With no id, any button with the SWT.CHECK style bit matches. With an id, the match is
		// the button whose data equals it, which is where JFace dialogs keep a button's id.
		if (control instanceof Button button
				&& (id == null ? (button.getStyle() & SWT.CHECK) != 0 : id.equals(button.getData())))
			found.add(button);
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				found.addAll(buttons(child, id));
		return found;
	}
}
