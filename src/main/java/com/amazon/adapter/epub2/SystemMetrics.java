/*
 * Reads JVM memory, thread, garbage-collector and OS figures through the platform MXBeans of one
 * eagerly created instance and returns each as a decimal string. Memory figures are whole
 * megabytes, truncated. GC counts and times are summed over all collectors. logMetrics puts a
 * subset of these into one debug message tagged with the caller's iteration label.
 */
package com.amazon.adapter.epub2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.util.List;

public class SystemMetrics {

    private final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
    private final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
    private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
    private final List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
    /**
     * 1048576 bytes; integer division truncates, so 1.9 MB of used heap reports as "1".
     */
    private static final long BYTES_PER_MB = 1024 * 1024;

    private final static Logger2 logger = MessageLoaderFactory.getInstance();
    private SystemMetrics() {
    }

    /**
     * Get the system metrics instance. Singleton.
     */
    public static SystemMetrics getInstance() {
        // INSTANCE is a static final set during class initialization, so it is already built when
        // any caller reaches this method.
        return INSTANCE;
    }

    // Singleton instance.
    private static final SystemMetrics INSTANCE = new SystemMetrics();

    public String getHeapUsed() {
        return Long.toString(memoryBean.getHeapMemoryUsage().getUsed() / BYTES_PER_MB);
    }

    public String getHeapCommitted() {
        return Long.toString(memoryBean.getHeapMemoryUsage().getCommitted() / BYTES_PER_MB);
    }

    public String getHeapFree() {
        // Free here means committed minus used, not maximum minus used: 256 MB committed and 100
        // MB used gives "156". The two usage snapshots are read separately and can differ
        // slightly.
        return Long.toString((memoryBean.getHeapMemoryUsage().getCommitted() - memoryBean.getHeapMemoryUsage().getUsed()) / BYTES_PER_MB);
    }

    public String getNonHeapUsed() {
        return Long.toString(memoryBean.getNonHeapMemoryUsage().getUsed() / BYTES_PER_MB);
    }

    public String getNonHeapCommitted() {
        return Long.toString(memoryBean.getNonHeapMemoryUsage().getCommitted() / BYTES_PER_MB);
    }

    public String getNonHeapFree() {
        return Long.toString((memoryBean.getNonHeapMemoryUsage().getCommitted() - memoryBean.getNonHeapMemoryUsage().getUsed()) / BYTES_PER_MB);
    }

    public String getThreadCount() {
        return Integer.toString(threadBean.getThreadCount());
    }

    public String getDaemonThreadCount() {
        return Integer.toString(threadBean.getDaemonThreadCount());
    }

    public String getPeakThreadCount() {
        return Integer.toString(threadBean.getPeakThreadCount());
    }

    public String getGcCount() {
        long count = 0;
        for (GarbageCollectorMXBean gc : gcBeans) {
            // A collector that does not report its count returns -1, which lowers the sum.
            count += gc.getCollectionCount();
        }
        return Long.toString(count);
    }

    public String getGcTime() {
        long time = 0;
        for (GarbageCollectorMXBean gc : gcBeans) {
            // Collection times are in milliseconds.
            time += gc.getCollectionTime();
        }
        return Long.toString(time);
    }

    public String getProcessorCount() {
        return Integer.toString(osBean.getAvailableProcessors());
    }

    public String getSystemLoad() {
        // Where the load average is unavailable this is negative, and it is passed through
        // unchanged.
        return Double.toString(osBean.getSystemLoadAverage());
    }

    public static void logMetrics (String iterationNum) {
        // Arguments go in this fixed order: label, heap used and free, non-heap used and free, GC
        // count and time, processors, load. The committed and thread figures are not logged.
        logger.debug(MessageCode.YJ_ADAPTER_MEMORY_METRICS, iterationNum, INSTANCE.getHeapUsed(), INSTANCE.getHeapFree(),
                INSTANCE.getNonHeapUsed(), INSTANCE.getNonHeapFree(),
                INSTANCE.getGcCount(), INSTANCE.getGcTime(),
                INSTANCE.getProcessorCount(), INSTANCE.getSystemLoad());
    }
}
