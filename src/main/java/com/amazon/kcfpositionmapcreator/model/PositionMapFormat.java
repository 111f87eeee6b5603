package com.amazon.kcfpositionmapcreator.model;

/**
 * Enum that representing Position Map Format
 */
public enum PositionMapFormat {
    YJCANONICAL,
    MOBI8,
    /**
     * Declaration order fixes each constant's ordinal, so appending new formats is the only change
     * that keeps existing ordinals.
     */
    MOBI7;

}
