package com.torrimex.tech;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A named XPath expression of a level or of a technology.
 */
public interface XpathExpression extends EObject
{
    /**
     * Returns the names of the expression.
     */
    EList<QName> getCode();

    /**
     * Returns the XPath script.
     */
    String getScript();
}
