package com.amazon.t;

/**
 * Raised by the module runtime when a module cannot be loaded or a name has no binding.
 */
public class X extends Exception {

    public X(String message) {
        super(message);
    }

    public X(String message, Throwable cause) {
        super(message, cause);
    }
}
