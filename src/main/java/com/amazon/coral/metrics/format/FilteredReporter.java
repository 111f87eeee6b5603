/*
 * Forwards begin and end to a child reporter every time, but passes an add call on only when its
 * MetricSource is selected. With include true only listed sources pass, and with include false
 * every source except the listed ones passes. Membership is decided by TreeSet ordering
 * (compareTo), not by equals. The set is the one the factory built, so all reporters from one
 * factory share it.
 */
package com.amazon.coral.metrics.format;

import java.util.TreeSet;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

/**
 * Filters a set of includes or excludes out of a child reporter.
 */
class FilteredReporter implements MetricReporter {
    private final ChildReporter delegate;
    /**
     * Not copied and never modified here; it is read only through isSelected.
     */
    private final TreeSet<MetricSource> dimensions;
    private final boolean include;

    FilteredReporter(final ChildReporter delegate,
                     final boolean include,
                     final TreeSet<MetricSource> dimensions) {
        this.delegate = delegate;
        this.include = include;
        this.dimensions = dimensions;
    }

    /**
     * Example: with include false and the set {A}, source A gives contains true and is dropped,
     * while B passes. With an empty set, include true drops everything and include false passes
     * everything.
     */
    boolean isSelected(final MetricSource source) {
        // Either we're excluding and there's no match, or including and there's a match
        return include ? dimensions.contains(source) : !dimensions.contains(source);
    }

    @Override
    public void begin() {
        delegate.begin();
    }

    @Override
    public void addProperty(final MetricSource source, final String key, final CharSequence value) {
        if (isSelected(source)) { delegate.addProperty(source, key, value); }
    }

    @Override
    public void addCount(final MetricSource source, final String name, final double value) {
        if (isSelected(source)) { delegate.addCount(source, name, value); }
    }

    @Override
    public void addTiming(final MetricSource source, final String name, final double value,
                          final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        if (isSelected(source)) { delegate.addTiming(source, name, value, unit, sampleCount); }
    }

    @Override
    public void addStatistic(final MetricSource source, final String name, final double value,
                             final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        if (isSelected(source)) { delegate.addStatistic(source, name, value, unit, sampleCount); }
    }

    @Override
    public void addSample(final MetricSource source, final String name, final double value,
                          final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        if (isSelected(source)) { delegate.addSample(source, name, value, unit, sampleCount); }
    }

    @Override
    public void addTimingWithDimensions(MetricSource source, String name, double value, javax.measure.unit.Unit<?> unit,
                                        Dimension... dimensions) {
        // Within this method the dimensions parameter shadows the field, but isSelected still
        // reads the configured set.
        if (isSelected(source)) {
            ReporterLookup.addTimingWithDimensions(source, name, value, unit, dimensions,
                                                   getClass(), delegate);
        }
    }

    @Override
    public void addCountWithDimensions(MetricSource source, String name, double value,
                                       int sampleCount, Dimension... dimensions) {
        if (isSelected(source)) {
            ReporterLookup.addCountWithDimensions(source, name, value, sampleCount, dimensions,
                                                  getClass(), delegate);
        }

    }

    @Override
    public void end() {
        // Forwarded even when every add call was filtered out, so the delegate's begin and end
        // stay paired.
        delegate.end();
    }

}
