package com.amazon.telemetry;

/** Counts events of a conversion. */
public interface MetricsReporter {

    /**
     * Any object is accepted as a key, including null.
     */
    void incrementCounter(Object key);
}
