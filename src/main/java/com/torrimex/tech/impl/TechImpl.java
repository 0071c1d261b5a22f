/*
 * Wraps a technology's dynamic EObject features in the typed Tech interface, reading each by name
 * through the get helper; getLevel(String) adds a lookup over the level list.
 */
package com.torrimex.tech.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;
import com.torrimex.tech.XpathExpression;

/**
 * A technology, its features stored dynamically.
 */
public class TechImpl extends DynamicEObjectImpl implements Tech
{
    /**
     * Creates a technology of the given class.
     */
    public TechImpl(EClass eClass)
    {
        super(eClass);
    }

    /**
     * Returns the value of the feature of the given name.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String name)
    {
        // Relies on the feature names existing in the class passed at construction; the cast
        // target comes from each getter's return type.
        return (T)eGet(eClass().getEStructuralFeature(name));
    }

    @Override
    public String getId()
    {
        return get("id");
    }

    @Override
    public String getName()
    {
        return get("name");
    }

    @Override
    public EList<Level> getLevel()
    {
        return get("level");
    }

    @Override
    public Level getLevel(String code)
    {
        // Linear scan in list order: with two levels of the same code the first is returned, and
        // null when none matches.
        for (Level level : getLevel())
        {
            if (level.getCode().equals(code))
            {
                return level;
            }
        }
        return null;
    }

    @Override
    public EList<XpathExpression> getXpathExpression()
    {
        return get("xpathExpression");
    }

    @Override
    public String getReverseClass()
    {
        return get("reverseClass");
    }

    @Override
    public String getReverseBundleName()
    {
        return get("reverseBundleName");
    }
}
