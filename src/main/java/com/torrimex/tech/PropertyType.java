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
    STRING(0),

    /**
     * A reference to another metadata node.
     */
    REFERENCE(1),

    /**
     * A value kept encrypted.
     */
    PASSWORD(2);

    private final int value;

    private PropertyType(int value)
    {
        this.value = value;
    }

    /**
     * Returns the literal of the given name, or <code>null</code>.
     */
    public static PropertyType get(String literal)
    {
        for (PropertyType result : values())
        {
            if (result.getLiteral().equals(literal))
            {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the literal of the given value, or <code>null</code>.
     */
    public static PropertyType get(int value)
    {
        for (PropertyType result : values())
        {
            if (result.value == value)
            {
                return result;
            }
        }
        return null;
    }

    @Override
    public int getValue()
    {
        return value;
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

    @Override
    public String toString()
    {
        return getLiteral();
    }
}
