package com.torrimex.md;

import org.eclipse.emf.ecore.EObject;

/**
 * The document of a <code>.md</code> file, holding its root node.
 */
public interface DocumentRoot extends EObject
{
    /**
     * Returns the root node.
     */
    MdRootNode getNode();

    /**
     * Sets the root node.
     */
    void setNode(MdRootNode value);
}
