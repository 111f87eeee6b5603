package com.amazon.yj.constants.enums;

/**
 * Enum to represent different table structures detected
 */
public enum TableStructure {
    /**
     * Enum ordinal follows the order of declaration; reordering changes any ordinal-based use.
     */
    EMPTY,
    PURE_ONE_D,
    PURE_TWO_D,
    HYBRID_ONE_TWO_D,
}
