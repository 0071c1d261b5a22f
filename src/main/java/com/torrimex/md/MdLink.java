package com.torrimex.md;

import org.eclipse.emf.ecore.EObject;

/**
 * A link from a node to other metadata.
 */
public interface MdLink extends EObject
{
    /**
     * Returns the linked object (possibly a proxy while its file is not loaded).
     */
    EObject getTarget();

    /**
     * Sets the linked object.
     */
    void setTarget(EObject value);
}
