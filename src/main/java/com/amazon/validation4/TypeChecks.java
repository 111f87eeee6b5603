package com.amazon.validation4;

/**
 * Checks on the values of expressions.
 */
final class TypeChecks {

    private TypeChecks() {
    }

    /**
     * Whether the value names an expression type, as a definition's optional type subform does.
     */
    static boolean isCompatible(ExpressionContext scope, Object value) {
        // null is never compatible, as instanceof is false for null.
        return value instanceof ExpressionType;
    }
}
