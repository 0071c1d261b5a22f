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
    V100;

    /**
     * Returns the literal of the given name (EPackageImpl.fixEEnumLiterals), or <code>null</code>.
     */
    public static Version get(String literal)
    {
        for (Version result : values())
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
