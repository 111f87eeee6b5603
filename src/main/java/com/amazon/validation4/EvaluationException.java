package com.amazon.validation4;

/**
 * Thrown when evaluating an expression fails.
 */
class EvaluationException extends ExpressionException {

    /**
     * A subclass, so code catching ExpressionException also catches evaluation failures.
     */
    EvaluationException(String message) {
        super(message);
    }
}
