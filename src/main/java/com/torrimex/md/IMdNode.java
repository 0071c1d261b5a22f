package com.torrimex.md;

/**
 * What every metadata node shares, beyond its model features.
 */
public interface IMdNode
{
    /**
     * Thrown when a change would leave the node inconsistent with its tech (its message says why).
     */
    class InconsistencyException extends Exception
    {
        private static final long serialVersionUID = 1L;

        /**
         * Creates the exception with its message.
         */
        public InconsistencyException(String message)
        {
            super(message);
        }
    }
}
