package com.amazon.yj.operators;

/**
 * How a style value is compared with its allowed limit.
 */
public enum ComparisonOperator {
    /**
     * Sole constant, so a switch over this enum has one case.
     */
    GREATER_THAN
}
