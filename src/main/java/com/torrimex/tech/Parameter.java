package com.torrimex.tech;

import org.eclipse.emf.ecore.EObject;

/**
 * A parameter of an action.
 */
public interface Parameter extends EObject
{
    /**
     * Returns the parameter name.
     */
    String getName();

    /**
     * Returns the value, or the XPath giving it.
     */
    String getValue();

    /**
     * Returns the parameter type.
     */
    ParameterType getType();
}
