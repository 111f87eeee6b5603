/*
 * Tracks one time interval per path string in a concurrent map, widening each interval as new
 * start and end times arrive. record sets both ends at once, while recordStart and recordEnd set
 * them separately. recordStart must come first for a path, because recordEnd rejects paths it has
 * not seen.
 */
package com.amazon.adapter.timing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.Validate;

public class IntervalTracker {

    private volatile Map<String, Interval> intervals;

    public IntervalTracker() {
        intervals = new ConcurrentHashMap<>();
    }

    public void record(String path, long startTime, long endTime) {
        Interval i = intervals.get(path);
        if (i == null) {
            i = new Interval(startTime, endTime);
            intervals.put(path, i);
        }
        // For a new entry this extend changes nothing. For an existing one it only widens: for
        // example, [10, 20] plus (15, 30) becomes [10, 30].
        i.extend(startTime, endTime);
    }

    public void recordStart(String path, long startTime) {
        Interval i = intervals.get(path);
        if (i == null) {
            // end stays unset (-1) until recordEnd is called
            i = new Interval(startTime, -1);
            intervals.put(path, i);
        }
        i.extendStart(startTime);
    }

    public void recordEnd(String path, long endTime) {
        Interval i = intervals.get(path);
        Validate.notNull(i, "End time cannot be set without setting the start time");
        i.extendEnd(endTime);
    }

    /**
     * Throws NullPointerException if the path was never recorded, and IllegalArgumentException
     * while its end is still at -1.
     */
    public long duration(String path) {
        return intervals.get(path).length();
    }

    public boolean hasInterval(String path) {
        return intervals.containsKey(path);
    }
}
