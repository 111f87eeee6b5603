/*
 * Checked exception reporting a stamping failure, with or without an underlying cause.
 */
package com.amazon.snapshot;

public class StampException extends Exception {

    private static final long serialVersionUID = -1016248521417362827L;

    public StampException(String message, Throwable cause) {
        super(message, cause);
    }

    public StampException(String message) {
        super(message);
    }
}
