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
    VALUE,

    /**
     * An XPath evaluated on the node.
     */
    XPATH;

    /**
     * Returns the literal of the given name (EPackageImpl.fixEEnumLiterals), or <code>null</code>.
     */
    public static ParameterType get(String literal)
    {
        for (ParameterType result : values())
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
