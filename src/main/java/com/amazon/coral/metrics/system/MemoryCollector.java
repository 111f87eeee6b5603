/*
 * Records JVM heap and non-heap usage, the heap left after the last collection, and Linux
 * /proc/meminfo figures, each as a percentage metric plus a "used/max Mb" property. collect runs
 * the MBean part first and the meminfo part second. Each part catches its own failures, so neither
 * stops the other. The MBean part is skipped for good after more than MAX_FAILURES failures in a
 * row, while a single meminfo failure turns that part off permanently. All sizes are handled in KB
 * and pass through recordUsage.
 */
package com.amazon.coral.metrics.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.measure.unit.NonSI;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * This class reads the following metrics:
 *  (a) Heap and non-heap memory usage from the Memory MXBean
 *  (b) Heap usage after the last GC from the heap memory pools
 *  (c) Memory details from /proc/meminfo, recorded to SystemMemory, ActiveMemory, AvailableMemory
 *      and SystemMemoryNoBuffersOrCaches
 */
public class MemoryCollector implements MetricCollector {
    private static final Log LOG = LogFactory.getLog(MemoryCollector.class);

    /**
     * collectMxBeanMetrics runs while the count is at most this value, so the 101st consecutive
     * failure disables it; after that no call can succeed and reset the count.
     */
    private static final int MAX_FAILURES = 100;
    private ObjectName memoryBeanName;
    /**
     * Filled on the first collectHeapAfterGc call together with memoryPoolNames, and reused on
     * every later call.
     */
    private Set<ObjectName> garbageCollectorNames;
    /**
     * A set, so a pool managed by several collectors is summed only once.
     */
    private Set<String> memoryPoolNames;
    private int consecutiveFailures = 0;
    private boolean meminfoUnavailable = false;
    /**
     * Parses one "label value kB" line for parseMeminfo.
     */
    private ValueParser parser = new KbValueParser();

    @Override
    public void collect(
            final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable {
        collectMxBeanMetrics(metricRecorder, mBeanServerConnection);
        collectProcMeminfo(metricRecorder);
    }

    private void collectMxBeanMetrics(final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) {
        if (consecutiveFailures <= MAX_FAILURES) {
            try {
                // Both steps share one try, so a failure in either counts as one failure, and heap
                // usage may already be recorded when the heap-after-GC step fails.
                collectMemoryUsage(metricRecorder, mBeanServerConnection);
                collectHeapAfterGc(metricRecorder, mBeanServerConnection);
                consecutiveFailures = 0;
            } catch (final Throwable t) {
                LOG.warn("Cannot obtain MXBEAN Heap Metrics", t);
                consecutiveFailures++;
            }
        }
     }

    private void collectMemoryUsage(final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Exception {
        if (memoryBeanName == null) {
            memoryBeanName = new ObjectName("java.lang:type=Memory");
        }
        recordMemoryArea(metricRecorder, mBeanServerConnection, "HeapMemory");
        recordMemoryArea(metricRecorder, mBeanServerConnection, "NonHeapMemory");
    }

    private void recordMemoryArea(final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection, String areaName) throws Exception {
        CompositeDataSupport usage = (CompositeDataSupport) mBeanServerConnection.getAttribute(
            memoryBeanName, areaName + "Usage");
        // The composite holds bytes, converted here to KB: 524,288,000 used bytes become 512,000
        // KB and are shown as 500 Mb.
        long used = ((Long) usage.get("used")) / 1024;
        Long maxMemory = ((Long) usage.get("max"));
        // A max of -1 marks no defined limit and is kept as -1 rather than divided, so recordUsage
        // records no percentage and its property shows 0 Mb as the limit.
        long max = maxMemory == -1 ? -1 : maxMemory / 1024;
        recordUsage(metricRecorder, areaName, used, max);
    }

    private void collectHeapAfterGc(final MetricRecorder metricRecorder,
            final MBeanServerConnection mBeanServerConnection) throws Exception {
        // Get a Set of all memory pool names we are interested in tracking usage of post-GC
        if (this.garbageCollectorNames == null) {
            this.garbageCollectorNames = mBeanServerConnection.queryNames(
                    new ObjectName("java.lang:type=GarbageCollector,*"), null);
            this.memoryPoolNames = new HashSet<>();
            for (ObjectName gcName: this.garbageCollectorNames) {
               String[] names = (String[])mBeanServerConnection.getAttribute(gcName,"MemoryPoolNames");
               Collections.addAll(this.memoryPoolNames, names);
            }
        }

        long heapUsed = 0;
        long heapMax = 0;
        for (String poolName: this.memoryPoolNames) {
            // Eden pools are left out; the remaining pools of type HEAP have their CollectionUsage
            // summed, which is the usage as of just after the last collection of that pool.
            if (!poolName.contains("Eden")) {
                ObjectName m = new ObjectName("java.lang:type=MemoryPool,name=" + poolName);
                if (((String) mBeanServerConnection.getAttribute(m,"Type")).equals("HEAP")) {
                    CompositeDataSupport usage =
                        (CompositeDataSupport) mBeanServerConnection.getAttribute(
                                               m, "CollectionUsage");
                    heapUsed += ((Long) usage.get("used")) / 1024;
                    Long maxMemory = ((Long) usage.get("max"));
                    // A pool with no defined limit adds 0 to the total limit but still adds its
                    // used size.
                    heapMax += maxMemory == -1 ? 0 : maxMemory / 1024;
                }
            }
        }
        recordUsage(metricRecorder, "HeapMemoryAfterGC", heapUsed, heapMax);
    }

    private void collectProcMeminfo(final MetricRecorder metricRecorder) {
        if (!meminfoUnavailable) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(new File("/proc/meminfo"));
                parseMeminfo(fileReader, metricRecorder);
            } catch (final Throwable t) {
                LOG.warn("Cannot read/parse /proc/meminfo", t);
                // Set on the first failure of any kind, such as a missing file on a system without
                // /proc, and never cleared, so the file is not read again.
                meminfoUnavailable = true;

            } finally {
                try {
                    if (fileReader != null) {
                       fileReader. close();
                    }
                } catch (final Throwable t) {
                    // Ignore
                }

            }
        }
    }

    /**
     * Package-private and reading from any Reader, so text in the /proc/meminfo layout can be
     * parsed without the real file. Each known label sets one value, and values not found stay -1.
     * Each metric is recorded only if all the values it needs were found. Parse errors propagate
     * to the caller.
     */
    void parseMeminfo(Reader reader, final MetricRecorder metricRecorder)
            throws IOException, NumberFormatException, ParseException {
        BufferedReader bufferedReader = new BufferedReader(reader);
        /*
         * MemTotal:        1030244 kB
         * MemFree:         45940 kB
         * ...
         * Active:      544084 kB
         * ...
         * Buffers:         6772 kB
         *  Cached:        536424 kB
         */
        long memTotal = -1;
        long memFree = -1;
        long memAvailable = -1;
        long memActive = -1;
        long memBuffers = -1;
        long memCached = -1;

        String line;
        final String memTotalStr = "MemTotal:";
        final String memFreeStr = "MemFree:";
        final String memAvailableStr = "MemAvailable:";
        final String memActiveStr = "Active:";
        final String memBuffersStr = "Buffers:";
        final String memCachedStr = "Cached:";
        final String unitStr = "kB";
        while ((line = bufferedReader.readLine()) != null) {
            if (line.startsWith(memTotalStr)) {
                memTotal = parser.parseKbValue(line, memTotalStr, unitStr);
            }
            // memFree holds used memory, total minus free, computed from memTotal as already
            // parsed, so this relies on the MemTotal line coming before MemFree.
            if (line.startsWith(memFreeStr)) {
                // Record used memory (total minus free)
                memFree = memTotal - parser.parseKbValue(line, memFreeStr, unitStr);
            }
            if (line.startsWith(memAvailableStr)) {
                memAvailable = parser.parseKbValue(line, memAvailableStr, unitStr);
            }
            // Matching on the prefix with its colon means a line such as "Active(anon):" does not
            // set this value.
            if (line.startsWith(memActiveStr)) {
                memActive = parser.parseKbValue(line, memActiveStr, unitStr);
            }
            if (line.startsWith(memBuffersStr)) {
                memBuffers = parser.parseKbValue(line, memBuffersStr, unitStr);
            }
            // The colon keeps "SwapCached:" out as well, since that line does not start with
            // "Cached:".
            if (line.startsWith(memCachedStr)) {
                memCached = parser.parseKbValue(line, memCachedStr, unitStr);
            }
            // Done?
            if (memActive != -1 && memFree != -1 && memTotal != -1 && memAvailable != -1
                && memBuffers != -1 && memCached != -1) {
                // Stops reading once all six values are set, so later lines are never parsed.
                break;
            }
        }
        // Record the usages. Each needs all of its parsed values.
        long memUsedNoBuffersOrCaches =
                memFree != -1 && memBuffers != -1 && memCached != -1
                        ? memFree - memBuffers - memCached : -1;
        // A negative result becomes -1 so the metric is skipped. Example from the sample above:
        // used 1030244 - 45940 = 984304 KB, minus 6772 buffers and 536424 cached, gives 441108 KB,
        // about 42.8% of total.
        if (memUsedNoBuffersOrCaches < 0) {
            memUsedNoBuffersOrCaches = -1;
        }
        if (memFree != -1 && memTotal != -1) {
            // Example: 984304 KB used of 1030244 KB records about 95.5% and the property "961/1006
            // Mb".
            recordUsage(metricRecorder, "SystemMemory", memFree, memTotal);
        }
        if (memActive != -1 && memTotal != -1) {
            recordUsage(metricRecorder, "ActiveMemory", memActive, memTotal);
        }
        if (memAvailable != -1 && memTotal != -1) {
            recordUsage(metricRecorder, "AvailableMemory", memAvailable, memTotal);
        }
        if (memUsedNoBuffersOrCaches != -1 && memTotal != -1) {
            recordUsage(metricRecorder, "SystemMemoryNoBuffersOrCaches", memUsedNoBuffersOrCaches,
                memTotal);
        }
    }

    /**
     * used and max are in KB; the property divides both by 1024 with truncation, and the
     * percentage is skipped when max is not positive, as with -1.
     */
    private void recordUsage(final MetricRecorder metricRecorder, String operation, long used, long max) {
        if (max > 0) {
            metricRecorder.recordValue(operation + "Use", 100.0 * used / max, NonSI.PERCENT);
        }
        metricRecorder.recordProperty(operation, used / 1024 + "/" + max / 1024 + " Mb");
    }

    private static interface ValueParser {
        long parseKbValue(String line, String fieldLabel, String units)
                throws ParseException, NumberFormatException;
    }


    private static class KbValueParser implements ValueParser {

        @Override
        public long parseKbValue(String line, String fieldLabel, String units)
                throws ParseException, NumberFormatException {
            // label value unit (whitespace separators)
            String memTotalTokens[] = line.split("\\s+");
            // The label must match token 0 exactly and the unit token 2 case-insensitively. A line
            // with fewer than three tokens throws ArrayIndexOutOfBoundsException, which
            // collectProcMeminfo also catches.
            if (!memTotalTokens[0].equals(fieldLabel)) {
                throw new ParseException("Unexpected label found on line: [" + line + "]", 0);
            }
            if (!memTotalTokens[2].equalsIgnoreCase(units)) {
                throw new ParseException("Unexpected unit found on line: [" + line + "]", 0);
            }
            return Long.parseLong(memTotalTokens[1]);
        }

    }
}
