/*
 * Checked exception carrying a message, optionally with the exception that caused it.
 */
package com.amazon.N.svgcheck;

public class SvgException extends Exception {

    public SvgException(String errorMessage) {
        super(errorMessage);
    }

    public SvgException(String errorMessage, Exception e) {
        super(errorMessage, e);
    }
}
