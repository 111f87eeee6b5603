/*
 * Outcomes of a conversion or of a step, each carrying the one-digit string code that
 * ConversionReport writes into the JSON report.
 */
package com.amazon.kfxconverter.metrics;

public enum ConversionStatus {
    SUCCESS("1"),
    FAILED("0"),
    PARTIALLY_SUCCESS("2"),
    NOT_RUN("3"),
    INPUT_CORRUPTED("4"),
    INVALID("5");

    private final String mValue;

    private ConversionStatus(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
