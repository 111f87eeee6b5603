package com.amazon.document.model.enums;

/**
 * Defines the kind of number stored in a number value.
 */
public enum NumberKind
{

    /**
     * Ordinal order is LONG then DOUBLE; adding a kind in between shifts the ordinal of DOUBLE.
     */
    LONG, DOUBLE;
}
