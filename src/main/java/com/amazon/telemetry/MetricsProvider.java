package com.amazon.telemetry;

import a.c.profiler.Profiler;

/** Hands out the reporter of the running conversion, which counts through the profiler. */
public final class MetricsProvider {
    /**
     * The key becomes text through String.valueOf, so a null key counts under "null".
     */
    private static final MetricsReporter REPORTER = key -> Profiler.incrementCounter(String.valueOf(key));

    private MetricsProvider() {
    }

    public static MetricsReporter getReporter() {
        return REPORTER;
    }
}
