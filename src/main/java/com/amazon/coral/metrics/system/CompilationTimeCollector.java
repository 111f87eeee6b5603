/*
 * Records how much JIT compilation time the JVM reached through the given connection spent since
 * the previous collect call. Each call sums the total-compilation-time attribute of every
 * compilation MBean matching the query and subtracts the sum kept in lastCompilationTime. It
 * records that difference with a count of one, then stores the new sum for the next call.
 */
package com.amazon.coral.metrics.system;

import java.lang.management.CompilationMXBean;
import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.measure.unit.SI;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import com.amazon.coral.metrics.MetricRecorder;

/**
 *Reads total compilation time, and logs the compilation time delta,
 *since the last time read.
 */
public class CompilationTimeCollector implements MetricCollector {
    private static final String TOTAL_TIME_ATTRIBUTE = "TotalCompilationTime";
    private static final String TIME_ATTRIBUTE = "CompilationTime";

    /**
     * Starts at 0, so the first recorded value is the whole compilation time since JVM start.
     */
    private long lastCompilationTime;

    @Override
    public void collect(
            final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable {
        final CompilationMXBean jitCompiler = ManagementFactory.getCompilationMXBean();
        // Support is checked on this process's own compilation bean; when it reports no support
        // nothing is recorded and the stored sum stays as it was.
        if (jitCompiler.isCompilationTimeMonitoringSupported()) {
            final Set<ObjectName> compilationBeans =
                    mBeanServerConnection.queryNames(new ObjectName("java.lang:type=Compilation,*"), null);
            long currentTimes = 0;
            for (final ObjectName gcBean : compilationBeans) {
                currentTimes += readTotalCompilationTime(mBeanServerConnection, gcBean);
            }

            // Diff from last time
            long timeElapsed = currentTimes - lastCompilationTime;

            // Example: a stored sum of 1200 ms and a new sum of 1350 ms records 150 ms with a
            // count of 1.
            metricRecorder.recordTimeWithCount(TIME_ATTRIBUTE, timeElapsed, SI.MILLI(SI.SECOND), 1);
            // The sum is stored only after recording, so a read that throws earlier leaves the old
            // sum in place for the next call.
            lastCompilationTime = currentTimes;
        }
    }

    /**
     * Protected, so a subclass can change where the per-bean total comes from; the attribute is
     * cast to Long and any failure propagates out of collect.
     */
    protected long readTotalCompilationTime(
            final MBeanServerConnection mBeanServerConnection,
            final ObjectName gcBean)
            throws Throwable {
        return (Long) mBeanServerConnection.getAttribute(gcBean, TOTAL_TIME_ATTRIBUTE);
    }
}
