package com.amazon.adapter.metrics;

import com.amazon.adapter.epub2.MetricsRecorder;

/**
 * MetricsProvider supplies the metrics recorder used by the adapter
 */
public interface MetricsProvider {
    /**
     * Returns the recorder the adapter records metrics into.
     */
    public MetricsRecorder getMetrics();
    /**
     * The same recorder as {@link #getMetrics()}, under the names other callers use.
     */
    default MetricsRecorder getMetricsRecorder() {
        return getMetrics();
    }
    default MetricsRecorder getRecorder() {
        return getMetrics();
    }
    /**
     * Discards the current recorder.
     */
    public void reset();
}
