/*
 * Remembers the last timestamp recorded for each key within each context, so callers can skip a
 * key seen too recently: isRecent asks, record stores, and clear forgets everything.
 */
package com.amazon.R.analytics;

import java.util.HashMap;
import java.util.Map;

public class ThrottleTracker {
    private final long windowMillis;
    private final Map lastSeen = new HashMap();

    public ThrottleTracker(long windowMillis) {
        this.windowMillis = windowMillis;
    }
    
    public void clear() {
        lastSeen.clear();
    }
    
    public void record(String context, String key, long timestamp) {
        Map lastContext = bucketFor(context);
        lastContext.put(key, new Long(timestamp));
    }

    public boolean isRecent(String context, String key, long timestamp) {
        Map lastContext = bucketFor(context);
        Long lastRecorded = (Long) lastContext.get(key);
        // A key never recorded is not recent; with a window of 1000, a key recorded at 5000 is
        // recent at 5999 but not at 6000.
        return lastRecorded != null && (timestamp - lastRecorded.longValue()) < windowMillis;
    }

    private Map bucketFor(String context) {
        Map lastContext = (Map) lastSeen.get(context);
        if (lastContext == null) {
            lastContext = new HashMap();
            lastSeen.put(context, lastContext);
        }
        return lastContext;
    }
}
