/*
 * Stand-in for the designer engine's OtherExceptionI (com.semarchy.xdi.engine.common.exceptions), which no
 * registry serves: the checked exception the engine's helpers (e.g. SemaphoreManagerI) throw when they fail.
 */
package com.semarchy.xdi.engine.common.exceptions;

/**
 * A failure of an engine helper.
 */
public class OtherExceptionI extends Exception
{
    private static final long serialVersionUID = 1L;

    public OtherExceptionI(String message)
    {
        super(message);
    }

    public OtherExceptionI(String message, Throwable cause)
    {
        super(message, cause);
    }
}
