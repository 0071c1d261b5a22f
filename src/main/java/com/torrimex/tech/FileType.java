package com.torrimex.tech;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Whether a level can be the root of a metadata file.
 */
public enum FileType implements Enumerator
{
    /**
     * Never a file root.
     */
    FALSE,

    /**
     * A file root always offered by the new-metadata wizard.
     */
    TRUE,

    /**
     * A file root offered only when the wizard shows advanced types.
     */
    ADVANCED;

    /**
     * Returns the literal of the given name (EPackageImpl.fixEEnumLiterals), or <code>null</code>.
     */
    public static FileType get(String literal)
    {
        for (FileType result : values())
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
