package com.torrimex.tech;

import org.eclipse.emf.ecore.EObject;

/**
 * A property page of a level.
 */
public interface PropertyPage extends EObject
{
    /**
     * Returns the page title.
     */
    String getPageName();

    /**
     * Returns the class name of the page.
     */
    String getClassName();

    /**
     * Returns the bundle holding the page.
     */
    String getBundleName();
}
