package com.amazon.validation;

import java.util.List;

/**
 * Only the constructor that takes a list sets getErrors; after the other two constructors it
 * returns null.
 */
public class ValidationException extends Exception
{
    private static final long serialVersionUID = -7364517975129343701L;
    private final List<ValidationError> errors;

    /**
     * creates a ValidationException with given message.
     * @param message
     */
    public ValidationException(String message)
    {
        super(message);
        this.errors = null;
    }

    /**
     * Creates a ValidationException with given message and cause.
     * @param message
     * @param cause
     */
    public ValidationException(String message, Exception cause)
    {
        super(message, cause);
        this.errors = null;
    }

    /**
     * Creates a ValidationException with message and errors.
     * @param message
     * @param errors
     */
    public ValidationException(String message, List<ValidationError> errors)
    {
        super(message);
        this.errors = errors;
    }

    public List<ValidationError> getErrors()
    {
        return errors;
    }
}
