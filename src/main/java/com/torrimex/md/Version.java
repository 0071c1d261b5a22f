package com.torrimex.md;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The version of the format a <code>.md</code> file was written in.
 */
public enum Version implements Enumerator
{
    /**
     * The first version.
     */
    V100(0);

    private final int value;

    private Version(int value)
    {
        this.value = value;
    }

    /**
     * Returns the literal of the given name, or <code>null</code>.
     */
    public static Version get(String literal)
    {
        for (Version result : values())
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
    public static Version get(int value)
    {
        for (Version result : values())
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
