/*
 * Names the keys of three plug-in preferences and offers static helpers that read and write them
 * through the editor plug-in's preference store, so callers never touch the store directly.
 */
package com.zenriza.md.ui.editor.preference;

import com.torrimex.md.presentation.MdEditorPlugin;

/**
 * Constant definitions for plug-in preferences
 */
public class MdPreferenceConstants
{

    public static final String P_ACTIVE_TRANSACTION = "activeTransactionOnWizardAndProperties";
    public static final String P_SHOW_IF_USE = "showIfUse";
    public static final String P_CHECK_CLOSED_PROJECT_ON_MOVE = "checkClosedProjectOnMove";

    /**
     * Returns the stored string for the key, or the store's default for it when no value has been
     * set.
     */
    public static String getString(String i_sCode)
    {
        return MdEditorPlugin.getPlugin().getPreferenceStore().getString(i_sCode);
    }

    /**
     * Boolean keys fall back to the defaults that MdPreferenceInitializer registers when no value
     * has been stored.
     */
    public static boolean getBoolean(String i_sCode)
    {
        return MdEditorPlugin.getPlugin().getPreferenceStore().getBoolean(i_sCode);
    }

    /**
     * Writes a string value under the key; this class offers no boolean setter.
     */
    public static void setString(String i_sCode, String i_sValue)
    {
        MdEditorPlugin.getPlugin().getPreferenceStore().setValue(i_sCode, i_sValue);
    }
}
