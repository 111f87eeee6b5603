/*
 * Records the collection time and number of collections since the previous collect call, for all
 * garbage collectors of the connected JVM together. Each call sums both cumulative attributes over
 * every bean matching the GarbageCollector query and subtracts the totals from the last call. It
 * records the two differences and then stores the new totals. The fields start at zero, so the
 * first call reports everything since JVM start.
 */
package com.amazon.coral.metrics.system;

import java.util.Set;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import com.amazon.coral.metrics.MetricRecorder;

/**
 * This class reads the GC times from the JMX MBean, and records the GC delta since the last read.
 */
public class GarbageCollectionCollector implements MetricCollector {
    private static final String COLLECTION_COUNT_ATTRIBUTE = "CollectionCount";
    private static final String COLLECTION_TIME_ATTRIBUTE = "CollectionTime";
    private static final String GC_METRIC_PREFIX = "GarbageCollection";
    private static final String GC_COUNT_METRIC = "GarbageCollectionCount";

    // GC counter cumulative values:
    private long lastCollectionCount;
    /**
     * Both totals are overwritten only at the end of collect; a read that throws leaves them
     * unchanged, and the next successful call reports the combined change.
     */
    private long lastCollectionTime;

    public GarbageCollectionCollector() {
        /*
         *  Noop
         */
    }

    @Override
    public void collect(
            final MetricRecorder recorder,
            final MBeanServerConnection mBeanServerConnection) throws Throwable
    {
        final Set<ObjectName> gcBeans =
                mBeanServerConnection.queryNames(new ObjectName("java.lang:type=GarbageCollector,*"),
                        null);
        long currentCollectionCount = 0;
        long currentCollectionTime = 0;
        // Example: a young collector at 40 collections and 300 ms and an old one at 2 collections
        // and 150 ms sum to 42 and 450; with stored totals of 38 and 400 this records 50 ms and 4
        // collections.
        for (final ObjectName gcBean : gcBeans) {
            currentCollectionCount = currentCollectionCount + readCollectionCount(mBeanServerConnection, gcBean);
            currentCollectionTime = currentCollectionTime + readCollectionTime(mBeanServerConnection, gcBean);
        }

        final long collectionsElapsed = currentCollectionCount - lastCollectionCount;
        final long elapsedTime = currentCollectionTime - lastCollectionTime;

        // Log the GC time and count over the past interval
        recorder.recordTime(GC_METRIC_PREFIX, elapsedTime, SI.MILLI(SI.SECOND));
        // The count is recorded as a plain dimensionless value, separate from the time metric.
        recorder.recordValue(GC_COUNT_METRIC, collectionsElapsed, Unit.ONE);

        // Store the current values to find delta next time
        lastCollectionCount = currentCollectionCount;
        lastCollectionTime = currentCollectionTime;
    }

    /**
     * Protected reads let a subclass supply the cumulative values; the attribute is cast to Long
     * and any failure ends collect with that exception.
     */
    protected long readCollectionCount(
            final MBeanServerConnection mBeanServerConnection,
            final ObjectName gcBean) throws Throwable {
        return (Long) mBeanServerConnection.getAttribute(gcBean,
                GarbageCollectionCollector.COLLECTION_COUNT_ATTRIBUTE);
    }

    protected long readCollectionTime(
            final MBeanServerConnection mBeanServerConnection,
            final ObjectName gcBean) throws Throwable {
        return (Long) mBeanServerConnection.getAttribute(gcBean,
                GarbageCollectionCollector.COLLECTION_TIME_ATTRIBUTE);
    }
}
