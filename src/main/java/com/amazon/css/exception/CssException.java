package com.amazon.css.exception;

/**
 * Checked exception for CSS processing failures; the two-argument form keeps the underlying
 * exception as the cause.
 */
public class CssException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @param msg
     */
    public CssException(String msg) {
        super(msg);
    }

    /**
     * Constructor
     *
     * @param msg
     * @param e
     */
    public CssException(String msg, Exception e) {
        super(msg, e);
    }

}
