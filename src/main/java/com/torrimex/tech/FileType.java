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
    FALSE(0),

    /**
     * A file root always offered by the new-metadata wizard.
     */
    TRUE(1),

    /**
     * A file root offered only when the wizard shows advanced types.
     */
    ADVANCED(2);

    private final int value;

    private FileType(int value)
    {
        this.value = value;
    }

    /**
     * Returns the literal of the given name, or <code>null</code>.
     */
    public static FileType get(String literal)
    {
        for (FileType result : values())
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
    public static FileType get(int value)
    {
        for (FileType result : values())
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
