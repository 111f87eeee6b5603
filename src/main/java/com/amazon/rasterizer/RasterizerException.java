/*
 * As a RuntimeException, this need not be declared by callers; every constructor passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.amazon.rasterizer;

/**
 * An exception used by rasterizer module to specify runtime errors
 */
public class RasterizerException extends RuntimeException
{
    /**
     * Constructor
     */
    public RasterizerException()
    {
        super();
    }

    /**
     * Constructor
     */
    public RasterizerException(final String message, final Throwable cause, final boolean enableSuppression,
                    final boolean writableStackTrace)
    {
        // These flags follow RuntimeException's rules: false turns off suppressed exceptions or
        // skips filling in the stack trace.
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Constructor
     */
    public RasterizerException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructor
     */
    public RasterizerException(final Throwable cause)
    {
        super(cause);
    }

}
