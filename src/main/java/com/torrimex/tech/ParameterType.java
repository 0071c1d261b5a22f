package com.torrimex.tech;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How the value of an action parameter is given.
 */
public enum ParameterType implements Enumerator
{
    /**
     * The value itself.
     */
    VALUE(0),

    /**
     * An XPath evaluated on the node.
     */
    XPATH(1);

    private final int value;

    private ParameterType(int value)
    {
        this.value = value;
    }

    /**
     * Returns the literal of the given name, or <code>null</code>.
     */
    public static ParameterType get(String literal)
    {
        for (ParameterType result : values())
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
    public static ParameterType get(int value)
    {
        for (ParameterType result : values())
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
