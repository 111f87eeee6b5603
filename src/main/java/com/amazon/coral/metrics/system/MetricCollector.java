package com.amazon.coral.metrics.system;

import javax.management.MBeanServerConnection;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * MetricCollector is an interface to be implemented by an entity that collects system metrics.
 */
public interface MetricCollector {

    /**
     * Collects the metrics and records them.
     *
     * @param metricRecorder metric recorder
     * @param mBeanServerConnection mbean server connection
     * @throws Throwable if the metrics cannot be read
     */
    void collect(
        final MetricRecorder metricRecorder,
        final MBeanServerConnection mBeanServerConnection)
        throws Throwable;
}
