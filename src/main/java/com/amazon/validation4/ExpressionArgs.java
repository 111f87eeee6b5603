package com.amazon.validation4;

/**
 * Shared argument arrays of expressions.
 */
final class ExpressionArgs {

    /**
     * A zero-length array has no elements to change, so one instance serves every user.
     */
    static final Object[] EMPTY = new Object[0];

    private ExpressionArgs() {
    }
}
