package com.amazon.kfxconverter.metrics;

/**
 * Pairs a timing label with a short code; getName appends ".time", so ProcessHTMLFiles gives
 * "Html2YJSh.ProcessHTMLFiles.time".
 */
public enum TimingCategory {
    ProcessHTMLFiles("HPL"),
    TimeInSDKAPIs("SDK");

    private final String mValue;

    TimingCategory(final String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Returns the textual translation of the {@link TimingCategory}
     * @return name value of the enum
     */
    public String getName() {
        return "Html2YJSh." + toString() + ".time";
    }
}
