package com.torrimex.md.presentation.custom;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the custom presentation package.
 */
public class Messages extends NLS {

  private static final String BUNDLE_NAME = "com.torrimex.md.presentation.custom.messages"; //$NON-NLS-1$
  /**
   * NLS fills each public static String field from the key of the same name in this bundle.
   */
  public static String PropertyPageAction_0;
  public static String PropertyPageAction_5;
  public static String WizardAction_0;
  public static String WizardAction_1;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  private Messages() {
  }

}
