/*
 * Stand-in for the messages of the designer's module wizard pages (com.zenriza.libraries.management.ui.wizard),
 * which no registry serves: the texts of the ModuleEditionPage stand-in.
 */
package com.zenriza.libraries.management.ui.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of com.zenriza.libraries.management.ui.wizard (messages.properties).
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.zenriza.libraries.management.ui.wizard.messages"; //$NON-NLS-1$

    public static String ModuleEditionPage_0;
    public static String ModuleEditionPage_1;
    public static String ModuleEditionPage_2;
    public static String ModuleEditionPage_3;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
