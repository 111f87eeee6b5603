/*
 * Holds one immutable validation message that toString returns as is, and is serializable so it
 * can travel inside ValidationException.
 */
package com.amazon.validation;

import java.io.Serializable;

public class ValidationError implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final String message;

    /**
     * Creates the ValidationError with given message.
     * @param message
     */
    public ValidationError(String message)
    {
        this.message = message;
    }

    @Override
    public String toString()
    {
        return this.message;
    }
}
