package com.amazon.coral.metrics.format;

/** Makes the reporter of each new unit of work. */
public interface ReporterFactory {

    /**
     * The returned reporter need not take dimensioned measures; wrappers around it drop those
     * through ReporterLookup.
     */
    ChildReporter create();
}
