/*
 * Records the connected JVM's live thread count, the peak since the previous collect call and the
 * highest peak this collector has seen. After recording, it resets the JVM's peak through the
 * Threading MBean. The next call's PeakThreadCount attribute therefore covers only the time since
 * that reset.
 */
package com.amazon.coral.metrics.system;

import javax.measure.unit.Unit;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import com.amazon.coral.metrics.MetricRecorder;

/**
 *This class reads number of threads and peak thread counts at each interval.
 */
public class ThreadCountCollector implements MetricCollector
{
    private ObjectName threadingName;
    private int peakThreadCount;

    /*
     * Collect threads and peak thread counts
     */
    public ThreadCountCollector() {
        super();
        // -1 lies below any real peak, so the first call always takes the reported value.
        peakThreadCount = -1;
    }

    @Override
    public void collect(
            final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable
    {
        if (threadingName == null) {
            threadingName = new ObjectName("java.lang:type=Threading");
        }
        // getThreadCount()
        Integer threads = (Integer) mBeanServerConnection.getAttribute(threadingName, "ThreadCount");
        Integer peaks = (Integer) mBeanServerConnection.getAttribute(threadingName, "PeakThreadCount");
        // Example: 40 live threads, a period peak of 55 and an earlier highest peak of 60 record
        // Threads 40, PeakThreads 60, PeriodicPeakThreads 55 and the property "40/60".
        if ( peakThreadCount < peaks) {
            peakThreadCount = peaks;
        }
        metricRecorder.recordValue("Threads", threads, Unit.ONE);
        metricRecorder.recordValue("PeakThreads", peakThreadCount, Unit.ONE);
        metricRecorder.recordValue("PeriodicPeakThreads", peaks, Unit.ONE);

        // log as <current/peak> string.
        metricRecorder.recordProperty("PeakThreadCount", threads + "/" + peakThreadCount);

        // reset
        mBeanServerConnection.invoke(this.threadingName, "resetPeakThreadCount",
            new Object[]{}, new String[]{});
    }
}
