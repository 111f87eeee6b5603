package com.amazon.validation4;

/**
 * Thrown when an expression cannot be parsed, compiled or run.
 */
class ExpressionException extends Exception {

    /**
     * A checked exception, so every parse, compile or run path must declare or handle it.
     */
    ExpressionException(String message) {
        super(message);
    }
}
