package com.torrimex.md.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdPackage;
import com.torrimex.md.MdRootNode;

/**
 * The document of a <code>.md</code> file; its root node is kept in its mixed content, as in EMF's document roots.
 */
public class DocumentRootImpl extends DynamicEObjectImpl implements DocumentRoot
{
    /**
     * Creates a document root of the given class.
     */
    public DocumentRootImpl(EClass eClass)
    {
        super(eClass);
    }

    @Override
    public MdRootNode getNode()
    {
        return (MdRootNode)eGet(MdPackage.eINSTANCE.getDocumentRoot_Node());
    }

    @Override
    public void setNode(MdRootNode value)
    {
        eSet(MdPackage.eINSTANCE.getDocumentRoot_Node(), value);
    }
}
