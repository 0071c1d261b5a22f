package com.zenriza.md.ui.editor.preference;

import org.eclipse.osgi.util.NLS;

/**
 * Translations for the preference page messages
 */
public class Messages extends NLS
{
    /**
     * Base name of the properties bundle. Each public static String below is filled from the key
     * with the same name.
     */
    private static final String BUNDLE_NAME = "com.zenriza.md.ui.editor.preference.messages"; //$NON-NLS-1$

    public static String MdPreferencePage_0; //$NON-NLS-1$
	public static String MdPreferencePage_1; //$NON-NLS-1$
	public static String MdPreferencePage_3; //$NON-NLS-1$

	public static String MdPreferencePage_4; //$NON-NLS-1$

	/**
	 * Runs once when the class loads, so the fields are set before any page reads them.
	 */
	static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
