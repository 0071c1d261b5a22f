/*
 * Exposes an action's features through the typed Action interface by reading them by name from the
 * dynamic EObject storage; each getter goes through the private get helper, and nothing is cached
 * in fields.
 */
package com.torrimex.tech.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.tech.Action;
import com.torrimex.tech.Parameter;

/**
 * An executable action, its features stored dynamically.
 */
public class ActionImpl extends DynamicEObjectImpl implements Action
{
    /**
     * Creates an action of the given class.
     */
    public ActionImpl(EClass eClass)
    {
        super(eClass);
    }

    /**
     * Returns the value of the feature of the given name.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name)
    {
        // The name must match a feature of the class given at construction; the unchecked cast
        // lets the caller's return type choose T, so a mismatched type fails at the caller with a
        // ClassCastException.
        return (T)eGet(eClass().getEStructuralFeature(name));
    }

    @Override
    public String getDisplayName()
    {
        return get("displayName");
    }

    @Override
    public String getClassName()
    {
        return get("className");
    }

    @Override
    public String getBundleName()
    {
        return get("bundleName");
    }

    @Override
    public String getXpathExpression()
    {
        return get("xpathExpression");
    }

    @Override
    public String getXpathContext()
    {
        return get("xpathContext");
    }

    @Override
    public EList<Parameter> getParameter()
    {
        return get("parameter");
    }

    @Override
    public boolean isModificatingAction()
    {
        return get("modificatingAction");
    }

    @Override
    public boolean isSetModificatingAction()
    {
        // Unlike isModificatingAction, this tells whether the value was explicitly set rather than
        // left at its default.
        return eIsSet(eClass().getEStructuralFeature("modificatingAction"));
    }
}
