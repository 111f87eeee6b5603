package com.amazon.coral.metrics.system;

import javax.management.MBeanServerConnection;

import com.amazon.coral.metrics.MetricRecorder;

/**
 *
 * This is an example implementation of the MetricCollector. It is a no operation implementation.
 *
 */
public class NoOpCollector implements MetricCollector {
    /**
     * Records nothing; it works as a placeholder collector.
     */
    public NoOpCollector() {
        super();
    }

    @Override
    public void collect(
        final MetricRecorder metricRecorder,
        final MBeanServerConnection mBeanServerConnection)
        throws Throwable {
        // No Op
    }
}
