package com.amazon.validation4;

/**
 * Thrown when an expression cannot be written out.
 */
class SerializationException extends ExpressionException {

    /**
     * Carries only a message; no cause is chained.
     */
    SerializationException(String message) {
        super(message);
    }
}
