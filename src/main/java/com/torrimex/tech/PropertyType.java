package com.torrimex.tech;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The type of an attribute definition.
 */
public enum PropertyType implements Enumerator
{
    /**
     * A plain value.
     */
    STRING,

    /**
     * A reference to another metadata node.
     */
    REFERENCE,

    /**
     * A value kept encrypted.
     */
    PASSWORD;

    /**
     * Returns the literal of the given name (EPackageImpl.fixEEnumLiterals), or <code>null</code>.
     */
    public static PropertyType get(String literal)
    {
        for (PropertyType result : values())
        {
            if (result.name().equals(literal))
            {
                return result;
            }
        }
        return null;
    }

    @Override
    public int getValue()
    {
        return ordinal();
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public String getLiteral()
    {
        return name();
    }
}
