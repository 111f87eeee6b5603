/*
 * Lazily creates one metrics recorder with the adapter prefix and returns that instance until
 * reset drops it. Both methods are synchronized, so concurrent first calls share one recorder.
 */
package com.amazon.adapter.metrics;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.epub2.MetricsRecorderImpl;

public class DefaultMetricsProvider implements MetricsProvider {
    private MetricsRecorder metrics;

    @Override
    public synchronized MetricsRecorder getMetrics() {
        if (metrics == null) {
            metrics = new MetricsRecorderImpl(MetricName.ADAPTER_METRICS_PREFIX);
        }
        return metrics;
    }

    @Override
    public synchronized void reset() {
        this.metrics = null;
    }
}
