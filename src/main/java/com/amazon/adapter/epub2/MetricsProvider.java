/*
 * Hands out one shared MetricsRecorderImpl, built on the first call; later calls ignore their
 * metricName argument.
 */
package com.amazon.adapter.epub2;

public class MetricsProvider {

    private static MetricsRecorder instance = null;

    public synchronized static MetricsRecorder getMetrics(MetricName metricName) {

        if (instance == null) {
            instance = new MetricsRecorderImpl(metricName);
        }

        return instance;
    }
}
