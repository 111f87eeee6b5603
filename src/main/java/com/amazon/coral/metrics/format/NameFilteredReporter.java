/*
 * Forwards begin and end to a child reporter every time, but passes an add call on only when the
 * name of its MetricSource does or does not appear among the configured sources, depending on
 * include. Unlike FilteredReporter, it matches by comparing getName() strings with a linear scan
 * rather than by set lookup. The set is shared with the factory that built it.
 */
package com.amazon.coral.metrics.format;

import java.util.TreeSet;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

/**
 * Filters a set of includes or excludes out of a child reporter based on the name of their metric.
 */
class NameFilteredReporter implements MetricReporter {
    private final ChildReporter delegate;
    /**
     * Only the names of these sources matter here; their ordering in the TreeSet plays no part in
     * matching.
     */
    private final TreeSet<MetricSource> dimensions;
    private final boolean include;

    NameFilteredReporter(final ChildReporter delegate,
                     final boolean include,
                     final TreeSet<MetricSource> dimensions) {
        this.delegate = delegate;
        this.include = include;
        this.dimensions = dimensions;
    }

    /**
     * Stops at the first source whose name equals the given source's name, and each call costs up
     * to one comparison per configured source. Example: with include false and a configured source
     * named X, any source named X is dropped. With an empty set, matched stays false, so include
     * true drops everything and include false passes everything.
     */
    boolean matchesName(final MetricSource source) {
        boolean matched = false;
        for (MetricSource selectedDim : dimensions) {
            if (selectedDim.getName().equals(source.getName())) {
                matched = true;
                break;
            }
        }
        // Either we're excluding and there's no match, or including and there's a match
        return (include ? matched : !matched);
    }

    @Override
    public void begin() {
        delegate.begin();
    }

    @Override
    public void addProperty(final MetricSource source, final String key, final CharSequence value) {
        if (matchesName(source)) { delegate.addProperty(source, key, value); }
    }

    @Override
    public void addCount(final MetricSource source, final String name, final double value) {
        if (matchesName(source)) { delegate.addCount(source, name, value); }
    }

    @Override
    public void addTiming(final MetricSource source, final String name, final double value,
                          final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        if (matchesName(source)) { delegate.addTiming(source, name, value, unit, sampleCount); }
    }

    @Override
    public void addStatistic(final MetricSource source, final String name, final double value,
                             final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        if (matchesName(source)) { delegate.addStatistic(source, name, value, unit, sampleCount); }
    }

    @Override
    public void addSample(final MetricSource source, final String name, final double value,
                          final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        if (matchesName(source)) { delegate.addSample(source, name, value, unit, sampleCount); }
    }

    @Override
    public void addTimingWithDimensions(MetricSource source, String name, double value, javax.measure.unit.Unit<?> unit,
            Dimension... dimensions) {
        // The dimensions parameter shadows the field here, but matchesName still scans the
        // configured set.
        if (matchesName(source)) {
            ReporterLookup.addTimingWithDimensions(source, name, value, unit, dimensions,
                                                   getClass(), delegate);
        }
    }

    @Override
    public void addCountWithDimensions(MetricSource source, String name, double value,
            int sampleCount, Dimension... dimensions) {
        if (matchesName(source)) {
            ReporterLookup.addCountWithDimensions(source, name, value, sampleCount, dimensions,
                                                  getClass(), delegate);
        }
    }

    @Override
    public void end() {
        // Forwarded unconditionally so the delegate's begin and end stay paired even if every add
        // call was filtered.
        delegate.end();
    }

}
