/*
 * Steps of the conversion pipeline, each with the short code used as its key in the report's
 * latency, failure and process-status objects.
 */
package com.amazon.kfxconverter.metrics;

public enum ConversionStep {
    WORDTOEPUB("WC"),
    STRIPSOURCE("SS"),
    CREATEMOBI("CM"),
    CREATEYJ("CY"),
    IMGOPTIMISATION("IMGOP"),
    CREATEPOSMAP("CPM"),
    CREATELOCMAP("CLM"),
    CREATEPOSMAPLOCMAP("CPL"),
    PROCESSEPUB("PEPUB"),
    ENDPROCESS("EP");

    private final String mValue;

    ConversionStep(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
