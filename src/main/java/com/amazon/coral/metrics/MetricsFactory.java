package com.amazon.coral.metrics;

/** Makes the {@link Metrics} measures of a new unit of work. */
public interface MetricsFactory {

    /**
     * Each call starts a separate unit of work, reported only once it is closed.
     */
    Metrics newMetrics();
}
