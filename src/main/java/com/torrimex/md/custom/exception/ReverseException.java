package com.torrimex.md.custom.exception;

/**
 * Thrown when reading the structure of a source (reversing) fails.
 */
public class ReverseException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with its message.
     */
    public ReverseException(String message)
    {
        super(message);
    }

    /**
     * Creates the exception for its cause.
     */
    public ReverseException(Throwable cause)
    {
        super(cause);
    }
}
