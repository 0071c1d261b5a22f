package com.torrimex.md.custom;

import org.eclipse.osgi.util.NLS;

/**
 * Translations for the reverse controls' messages.
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.torrimex.md.custom.messages"; //$NON-NLS-1$

    public static String ReverseProvider_0;

    public static String ReverseProvider_1;

    public static String ReverseProvider_2;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
