package com.torrimex.md.impl;

import org.eclipse.emf.ecore.EClass;

import com.torrimex.md.MdRootNode;

/**
 * The root node of a <code>.md</code> file.
 */
public class MdRootNodeImpl extends MdNodeImpl implements MdRootNode
{
    /**
     * Creates a root node of the given class.
     */
    public MdRootNodeImpl(EClass eClass)
    {
        super(eClass);
    }
}
