/*
 * Checked exception for conversion failures, carrying either a message or a wrapped underlying
 * cause.
 */
package com.amazon.e.markup.exception;

public class ConversionException extends Exception {

    private static final long serialVersionUID = 6825479305690586371L;

    public ConversionException(final String msg) {
        super(msg);
    }

    public ConversionException(final Throwable e) {
        super(e);
    }

}
