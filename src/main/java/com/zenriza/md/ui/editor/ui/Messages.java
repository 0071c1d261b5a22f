/*
 * Localized UI strings loaded through Eclipse NLS: the static initializer fills each public static
 * String field from the key with the same name in the messages bundle.
 */
package com.zenriza.md.ui.editor.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.zenriza.md.ui.editor.ui.messages"; //$NON-NLS-1$

	static {
		// NLS matches fields to bundle keys by name, so renaming a field needs the same rename of
		// its key, or that field is left without its text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String MdMenuUtil_21;

	public static String MdMenuUtil_30;

	public static String MdMenuUtil_29;

	public static String MdMenuUtil_62;

	public static String XPathAction_14;

	public static String XPathAction_16;

	public static String XPathAction_17;

	public static String XPathExpressionPopup_9;

	public static String XPathExpressionPopup_10;

	public static String XPathExpressionPopup_11;

	public static String XPathExpressionPopup_12;
	public static String XPathExpressionPopup_8;
	public static String XPathExpressionPopup_0;
	public static String XPathAction_13;
	public static String MdMenuUtil_5;
	public static String MdMenuUtil_6;
	public static String MdMenuUtil_2;
	public static String MdMenuUtil_27;
	public static String MdMenuUtil_66;
	public static String MdMenuUtil_63;
	public static String MdMenuUtil_45;
	public static String MdMenuUtil_46;
	public static String MdMenuUtil_48;
	public static String MdMenuUtil_47;
	public static String MdMenuUtil_49;
	public static String MdMenuUtil_60;
	public static String MdMenuUtil_56;
	public static String MdMenuUtil_59;
	public static String MdMenuUtil_57;
	public static String MdMenuUtil_61;
	public static String MdMenuUtil_64;
	public static String MdMenuUtil_65;
	public static String MdControlManager_6;

	/**
	 * All members are static, so the private constructor keeps the class from being instantiated.
	 */
	private Messages() {
	}
}
