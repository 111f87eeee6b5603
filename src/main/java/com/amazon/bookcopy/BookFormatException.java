package com.amazon.bookcopy;

/**
 * Exception thrown when EBook format is corrupt or could not be parsed.
 */
public class BookFormatException extends BookException {

    /**
     * Only a message is taken; no cause is chained.
     */
    public BookFormatException(String message) {
        super(message);
    }

}
