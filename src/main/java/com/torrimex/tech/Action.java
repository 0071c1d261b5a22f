package com.torrimex.tech;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An executable action of a level.
 */
public interface Action extends EObject
{
    /**
     * Returns the action label.
     */
    String getDisplayName();

    /**
     * Returns the class name of the action.
     */
    String getClassName();

    /**
     * Returns the bundle holding the action.
     */
    String getBundleName();

    /**
     * Returns the XPath whose result is given to the action.
     */
    String getXpathExpression();

    /**
     * Returns the XPath giving the nodes the action runs on.
     */
    String getXpathContext();

    /**
     * Returns the parameters of the action.
     */
    EList<Parameter> getParameter();

    /**
     * Returns whether the action modifies the metadata.
     */
    boolean isModificatingAction();

    /**
     * Returns whether {@link #isModificatingAction()} is set.
     */
    boolean isSetModificatingAction();
}
