package com.amazon.metrics;

/**
 * The counters that the YJ tools report through a {@link com.amazon.telemetry.MetricsReporter}.
 */
public enum MetricKey {
    /**
     * The only constant, so a switch over MetricKey needs just this one case.
     */
    YJ_FOOTNOTES_INTERNAL_LINKS_FOUND
}
