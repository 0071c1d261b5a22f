/*
 * Holds the localized strings for this presentation package. The static block calls
 * NLS.initializeMessages once when the class loads, which fills each public static String field
 * from the entry in the properties bundle whose key is the same as the field name. Callers read
 * the fields directly or pass them to NLS.bind, as MdActionBarContributor does with
 * MdActionBarContributor_25. The private constructor keeps the class from being instantiated.
 */
package com.torrimex.md.presentation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Base name of the properties bundle, looked up on this class's class loader; renaming a field
     * also requires renaming its key, or that field gets NLS's missing-message text rather than
     * the translation.
     */
    private static final String BUNDLE_NAME = "com.torrimex.md.presentation.messages"; //$NON-NLS-1$

    /**
     * A pattern whose {0} placeholder MdActionBarContributor fills with a level's display name to
     * label create actions for configurations.
     */
    public static String MdActionBarContributor_25;

    public static String MdEditor_15;

    public static String MdEditor_16;

    public static String AbstractSelectiveReverseAction_1;

    public static String AbstractSelectiveReverseAction_10;

    public static String AbstractSelectiveReverseAction_2;

    public static String AbstractSelectiveReverseAction_3;

    public static String AbstractSelectiveReverseAction_4;

    public static String AbstractSelectiveReverseAction_5;

    public static String AbstractSelectiveReverseAction_6;

    public static String LevelFilterPopup_0;

    public static String LevelFilterPopup_1;

    public static String LevelFilterPopup_2;

    public static String LevelFilterPopup_3;

    public static String LevelFilterPopup_4;

    public static String LevelFilterPopup_5;

    public static String MdDiffNode_0;

    public static String MdDiffNode_2;

    public static String MdDiffNodeUI_0;

    public static String MdDiffNodeUI_11;

    public static String MdDiffNodeUI_13;

    public static String MdDiffNodeUI_14;

    public static String MdDiffNodeUI_15;

    public static String MdDiffNodeUI_16;

    public static String MdDiffNodeUI_17;

    public static String MdDiffNodeUI_18;

    public static String MdDiffNodeUI_7;

    public static String MdDiffNodeUI_8;

    public static String MdChooseTypeCreationPage_1;

    public static String MdChooseTypeCreationPage_4;

    public static String MdChooseTypeCreationPage2_0;

    public static String MdChooseTypeCreationPage2_2;

    public static String MdChooseTypeCreationPage2_37;

    public static String MdChooseTypeCreationPage2_40;

    public static String MdNewFileCreationPage_0;

    public static String MdQuickModelWizard_0;

    public static String MdQuickModelWizard_1;

    public static String MdQuickModelWizard_10;

    public static String MdQuickModelWizard_14;

    public static String MdQuickModelWizard_15;

    public static String MdQuickModelWizard_16;

    public static String MdQuickModelWizard_5;

    public static String MdQuickModelWizard_6;

    public static String OpenMetadataHandler_2;

    public static String MdEditorForm_2;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
