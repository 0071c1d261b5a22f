package com.torrimex.tech;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A technology: the root of a <code>.tech</code> file, holding the levels metadata nodes are typed by.
 */
public interface Tech extends EObject
{
    /**
     * Returns the technology id.
     */
    String getId();

    /**
     * Returns the technology label.
     */
    String getName();

    /**
     * Returns the levels of the technology.
     */
    EList<Level> getLevel();

    /**
     * Returns the level of the given full code, or <code>null</code>.
     */
    Level getLevel(String code);

    /**
     * Returns the XPath expressions every node of the technology can run.
     */
    EList<XpathExpression> getXpathExpression();

    /**
     * Returns the class name of the technology's reverse engine.
     */
    String getReverseClass();

    /**
     * Returns the bundle holding the technology's reverse engine.
     */
    String getReverseBundleName();
}
