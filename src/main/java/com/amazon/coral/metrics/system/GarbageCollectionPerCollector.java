/*
 * Records the collection time and number of collections since the previous collect call for each
 * garbage collector of the connected JVM separately, as one timing with a count under a
 * per-collector metric name. A snapshot of each collector's cumulative counters is taken and
 * diffed against the snapshot stored under the same name, which it then replaces. Stored snapshots
 * live in a map bounded at MAX_SNAPSHOTS entries. A collector with no stored snapshot is compared
 * against zeros, so it reports its totals since JVM start.
 */
package com.amazon.coral.metrics.system;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.measure.unit.SI;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * Records number of collections and collection time during a moment for each collector supplied
 * by the JVM.
 */
public class GarbageCollectionPerCollector implements MetricCollector {

    // For remembering prior state of each tracked collector
    private static class GcSnapshot {
        private final String name;
        private final long collectionCount;
        private final long collectionTime;

        /**
         * Reads time before count as two separate attribute reads; a failed read propagates out of
         * collect before anything for this bean is stored.
         */
        private GcSnapshot(final MBeanServerConnection mbsc, final ObjectName gcCollector) throws Exception {
            this.collectionTime = readCollectionTime(mbsc, gcCollector);
            this.collectionCount = readCollectionCount(mbsc, gcCollector);
            name = gcMetricName(gcCollector);
        }

        private GcSnapshot(final String name, final long collectionCount, final long collectionTime) {
            this.collectionCount = collectionCount;
            this.collectionTime = collectionTime;
            this.name = name;
        }

        /**
         * Calculate the delta between this later GC snapshot and a previous one.
         */
        public GcSnapshot delta(final GcSnapshot prevSnapshot) {
            // Negative differences are clamped to 0, for example when the counters under one name
            // go backwards between calls.
            return new GcSnapshot(name,
                                  Math.max(0, collectionCount - prevSnapshot.collectionCount),
                                  Math.max(0, collectionTime - prevSnapshot.collectionTime));
        }
        private long readCollectionCount(
                final MBeanServerConnection mBeanServerConnection,
                final ObjectName gcBean) throws Exception {
            return (Long) mBeanServerConnection.getAttribute(gcBean, COLLECTION_COUNT_ATTRIBUTE);
        }
        private long readCollectionTime(
                final MBeanServerConnection mBeanServerConnection,
                final ObjectName gcBean) throws Exception {
            return (Long) mBeanServerConnection.getAttribute(gcBean, COLLECTION_TIME_ATTRIBUTE);
        }
        /**
         * Keeps only the ASCII letters and digits of the bean's name property: "G1 Young
         * Generation" becomes "GarbageCollection.G1YoungGeneration", and a bean with no name
         * property becomes "GarbageCollection.Unknown".
         */
        private String gcMetricName(final ObjectName gcCollector) {
            final String namePropertyStr = gcCollector.getKeyProperty(NAME_PROPERTY);
            return GC_METRIC_PREFIX
                   + "."
                   + (namePropertyStr == null ? "Unknown" : namePropertyStr.replaceAll("[^A-Za-z0-9]", ""));
        }
    }
    /**
     * Upper bound on stored snapshots; the anonymous map below evicts entries beyond it.
     */
    static final int MAX_SNAPSHOTS = 10;
    private static final String NAME_PROPERTY = "name";
    static final String COLLECTION_COUNT_ATTRIBUTE = "CollectionCount";
    static final String COLLECTION_TIME_ATTRIBUTE = "CollectionTime";
    static final String GC_METRIC_PREFIX = "GarbageCollection";

    /**
     * Insertion-ordered, and a put on an existing key keeps its position, so once an eleventh name
     * is added the name first inserted is dropped and its next sighting counts from zero.
     */
    private final Map<String, GcSnapshot> previousSnapshots = new LinkedHashMap<String,
                                                                                    GcSnapshot>() {
                                                                @Override
                                                                protected boolean
                                                                        removeEldestEntry(
                                                                                final Map.Entry<String, GcSnapshot> eldest) {
                                                                    return size() > MAX_SNAPSHOTS;
                                                                }
                                                            };

    @Override
    public void collect(final MetricRecorder recorder,
                        final MBeanServerConnection mBeanServerConnection) throws Throwable
    {
        final Set<ObjectName> gcCollectors =
                mBeanServerConnection.queryNames(new ObjectName("java.lang:type=GarbageCollector,*"),
                                                 /*query expression*/ null);

        // Beans whose names clean to the same string share one map entry and are diffed against
        // each other.
        for (final ObjectName gcCollector: gcCollectors) {
            // Gather current metrics
            GcSnapshot gcSnapshot = new GcSnapshot(mBeanServerConnection, gcCollector);

            // Have we seen this before? If so update the delta relative to the last capture.
            GcSnapshot previousSnapshot = previousSnapshots.containsKey(gcSnapshot.name)
                ? previousSnapshots.get(gcSnapshot.name)
                : new GcSnapshot(gcSnapshot.name, 0, 0);
            // Example: stored 10 collections and 120 ms, and current 13 and 165 ms, give a delta
            // of 3 collections and 45 ms; the count is cast to int when recorded.
            final GcSnapshot delta = gcSnapshot.delta(previousSnapshot);

            // Save
            previousSnapshots.put(gcSnapshot.name, gcSnapshot);

            // Log the metrics
            recorder.recordTimeWithCount(gcSnapshot.name, delta.collectionTime, SI.MILLI(SI.SECOND), (int) delta.collectionCount);
        }
    }
}
