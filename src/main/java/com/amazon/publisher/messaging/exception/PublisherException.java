/*
 * Checked exception for messaging failures that can carry an integer code, which stays 0 when the
 * one-argument constructor is used.
 */
package com.amazon.publisher.messaging.exception;

public class PublisherException extends Exception {

    private int code;

    public PublisherException(String message) {
        super(message);
    }

    public PublisherException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
