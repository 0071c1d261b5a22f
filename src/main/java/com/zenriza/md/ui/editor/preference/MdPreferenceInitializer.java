/*
 * Registers default values in the editor plug-in's preference store for the three keys in
 * MdPreferenceConstants: transaction on, show-if-use off, closed-project check on move on.
 */
package com.zenriza.md.ui.editor.preference;

import com.torrimex.md.presentation.MdEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class MdPreferenceInitializer extends AbstractPreferenceInitializer
{

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences()
	{

		// Defaults only apply while no explicit value is stored, so setting them never overwrites
		// a saved user choice.
		IPreferenceStore store = MdEditorPlugin.getPlugin().getPreferenceStore();
		store.setDefault(MdPreferenceConstants.P_ACTIVE_TRANSACTION, true);
		store.setDefault(MdPreferenceConstants.P_SHOW_IF_USE, false);
        store.setDefault(MdPreferenceConstants.P_CHECK_CLOSED_PROJECT_ON_MOVE, true);

	}

}
