/*
 * Wraps an attribute definition's dynamic EObject features in the typed Property interface,
 * reading each one by name through the get helper; only getXmlName derives its value, falling back
 * to the code.
 */
package com.torrimex.tech.impl;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.tech.Property;
import com.torrimex.tech.PropertyType;

/**
 * An attribute definition, its features stored dynamically.
 */
public class PropertyImpl extends DynamicEObjectImpl implements Property
{
    /**
     * Creates an attribute definition of the given class.
     */
    public PropertyImpl(EClass eClass)
    {
        super(eClass);
    }

    /**
     * Returns the value of the feature of the given name.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name)
    {
        // The unchecked cast lets each getter's return type choose T, so the boolean getters unbox
        // whatever value the feature holds.
        return (T)eGet(eClass().getEStructuralFeature(name));
    }

    @Override
    public String getCode()
    {
        return get("code");
    }

    @Override
    public String getXmlName()
    {
        // Only a null XML name falls back: with code name and no xmlName the result is name, while
        // an empty xmlName is returned as is. LevelImpl.getAttributeByXmlName depends on this
        // fallback.
        String xmlName = get("xmlName");
        return xmlName == null ? getCode() : xmlName;
    }

    @Override
    public String getDisplayName()
    {
        return get("displayName");
    }

    @Override
    public PropertyType getType()
    {
        return get("type");
    }

    @Override
    public String getDefaultValue()
    {
        return get("defaultValue");
    }

    @Override
    public String getInitialValue()
    {
        return get("initialValue");
    }

    @Override
    public EMap<String, String> getHint()
    {
        // The hint entries are map-entry objects, which TechFactoryImpl.create leaves to
        // EFactoryImpl.
        return get("hint");
    }

    @Override
    public String getMdXpathAccess()
    {
        return get("mdXpathAccess");
    }

    @Override
    public String getXpathCondition()
    {
        return get("xpathCondition");
    }

    @Override
    public boolean isNullable()
    {
        return get("nullable");
    }

    @Override
    public boolean isUnbounded()
    {
        return get("unbounded");
    }

    @Override
    public boolean isKeyValue()
    {
        return get("keyValue");
    }

    @Override
    public boolean isOverridableOnChildFile()
    {
        return get("overridableOnChildFile");
    }
}
