package com.amazon.reporting;

/** Raised when an image of the book cannot be converted. */
public class ImageConverterException extends Exception {

    /**
     * The message becomes the exception's detail message; no cause is kept.
     */
    public ImageConverterException(String message) {
        super(message);
    }
}
