package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;

import javax.measure.unit.Unit;

/** A reporter that also takes measures broken down by dimensions. */
public interface MetricReporter extends ChildReporter {

    /**
     * Callers that wrap another reporter hand this on through ReporterLookup, so a delegate
     * without these methods drops the measure with a warning.
     */
    void addTimingWithDimensions(MetricSource source, String name, double value, Unit<?> unit, Dimension... dimensions);

    void addCountWithDimensions(MetricSource source, String name, double value, int sampleCount, Dimension... dimensions);
}
