package com.zenriza.md.ui.editor.preference;

import com.torrimex.md.presentation.MdEditorPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By subclassing
 * <samp>FieldEditorPreferencePage </samp>, we can use the field support built into JFace that allows us to create
 * a page that is small and knows how to save, restore and apply itself.
 * 
 * This page is used to modify preferences only. They are stored in the preference store that belongs to the main plug-in
 * class. That way, preferences can be accessed directly via the preference store.
 */

public class MdPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

	/**
	 * Initializes the internal "FieldEditorPreferncePage": - FieldEditorPreferencePage.GRID indicates that the layout
	 * will be done in grid type.
	 */
	public MdPreferencePage()
	{
		// GRID places each field editor's label and control in grid columns.
		super(FieldEditorPreferencePage.GRID);
		//If you intend to store additional preferences via IPreferenceStore, then call setPreferenceStore to indicate
		// where the
		// defaults are to be stored
		setPreferenceStore(MdEditorPlugin.getPlugin().getPreferenceStore());
		// The description text comes from the bundle loaded by Messages.
		setDescription(Messages.MdPreferencePage_0);
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to manipulate various
	 * types of preferences. Each field editor knows how to save and restore itself.
	 */
	public void createFieldEditors()
	{
		// Each field editor reads and writes the store key it is given, so these keys must match
		// MdPreferenceConstants. Restore Defaults falls back to the values set in
		// MdPreferenceInitializer.
		addField(new BooleanFieldEditor(MdPreferenceConstants.P_ACTIVE_TRANSACTION,
				Messages.MdPreferencePage_1,
				getFieldEditorParent()));
		addField(new BooleanFieldEditor(MdPreferenceConstants.P_SHOW_IF_USE,
		Messages.MdPreferencePage_3,
		getFieldEditorParent()));

		addField(new BooleanFieldEditor(MdPreferenceConstants.P_CHECK_CLOSED_PROJECT_ON_MOVE,
				Messages.MdPreferencePage_4,
				getFieldEditorParent()));

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.preference.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{

	}

}
