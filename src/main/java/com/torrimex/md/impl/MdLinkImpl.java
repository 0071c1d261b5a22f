package com.torrimex.md.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.md.MdLink;

/**
 * A link, its target stored dynamically.
 */
public class MdLinkImpl extends DynamicEObjectImpl implements MdLink
{
    /**
     * Creates a link of the given class.
     */
    public MdLinkImpl(EClass eClass)
    {
        super(eClass);
    }

    @Override
    public EObject getTarget()
    {
        return (EObject)eGet(eClass().getEStructuralFeature("target"));
    }

    @Override
    public void setTarget(EObject value)
    {
        eSet(eClass().getEStructuralFeature("target"), value);
    }
}
