package com.torrimex.tech.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.tech.Parameter;
import com.torrimex.tech.ParameterType;

/**
 * An action parameter, its features stored dynamically.
 */
public class ParameterImpl extends DynamicEObjectImpl implements Parameter
{
    /**
     * Creates a parameter of the given class.
     */
    public ParameterImpl(EClass eClass)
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
    public String getName()
    {
        return get("name");
    }

    @Override
    public String getValue()
    {
        return get("value");
    }

    @Override
    public ParameterType getType()
    {
        return get("type");
    }
}
