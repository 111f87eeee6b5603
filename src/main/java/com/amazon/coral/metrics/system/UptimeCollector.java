/*
 * Records how long the connected JVM has been running, in whole seconds, as a property read from
 * the Runtime MBean whose name is built on the first call.
 */
package com.amazon.coral.metrics.system;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * This class records the number of seconds a VM has been up.
 */
public class UptimeCollector implements MetricCollector {

    private ObjectName runtimeName;

    public UptimeCollector() {
        super();
    }

    @Override
    public void collect(
            final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable {
        if (runtimeName == null) {
            runtimeName = new ObjectName("java.lang:type=Runtime");
        }
        // Uptime arrives in milliseconds; integer division truncates, so 125,999 ms is reported as
        // "125 s".
        final long uptime = (Long) mBeanServerConnection.getAttribute(runtimeName, "Uptime") / 1000;
        metricRecorder.recordProperty("UpTime", uptime + " s");
    }
}
