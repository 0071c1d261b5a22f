/*
 * Stand-in for the messages of the designer's UI plug-in (com.zenriza.ui.custom.out), which no registry serves:
 * the texts the stand-ins of this package show or log.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of com.zenriza.ui.custom.out (messages.properties).
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.zenriza.ui.custom.out.messages"; //$NON-NLS-1$

    public static String SharingReadOnlyEditingDomainFactory_17;
    public static String SharingReadOnlyEditingDomainFactory_19;
    public static String SharingReadOnlyEditingDomainFactory_21;
    public static String PropertiesBrowserPage_0;
    public static String PropertiesBrowserPage_1;
    public static String AbstractKeyValueControl_0;
    public static String AbstractKeyValueControl_1;
    public static String AbstractKeyValueControl_2;
    public static String AbstractKeyValueControl_3;
    public static String AbstractKeyValueControl_4;
    public static String AbstractKeyValueControl_5;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
