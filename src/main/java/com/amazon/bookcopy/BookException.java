package com.amazon.bookcopy;

/**
 * Generic exception class for books. Note that this is a checked exception.
 */
public class BookException extends Exception {

    /**
     * Carries neither a message nor a cause.
     */
    public BookException() {
    }

    public BookException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause, as processHeader does for IOExceptions.
     */
    public BookException(String message, Throwable exception) {
        super(message, exception);
    }

    public BookException(Throwable exception) {
        super(exception);
    }

}
