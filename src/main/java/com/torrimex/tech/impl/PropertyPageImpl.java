package com.torrimex.tech.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.tech.PropertyPage;

/**
 * A property page descriptor, its features stored dynamically.
 */
public class PropertyPageImpl extends DynamicEObjectImpl implements PropertyPage
{
    /**
     * Creates a property page descriptor of the given class.
     */
    public PropertyPageImpl(EClass eClass)
    {
        super(eClass);
    }

    /**
     * Returns the value of the feature of the given name.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name)
    {
        return (T)eGet(eClass().getEStructuralFeature(name));
    }

    @Override
    public String getPageName()
    {
        return get("pageName");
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
}
