package com.torrimex.md.custom.exception;

/**
 * Thrown when an action of a tech fails.
 */
public class ExecuteException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with its message.
     */
    public ExecuteException(String message)
    {
        super(message);
    }

    /**
     * Creates the exception with its message and cause.
     */
    public ExecuteException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
