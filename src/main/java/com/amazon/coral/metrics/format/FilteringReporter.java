package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;
import java.util.List;

/**
 * Applies prefix/suffix filtering techniques to only allow certain metrics
 * to show up in printouts.
 */
class FilteringReporter implements MetricReporter {

    private final ChildReporter delegate;
    private final List<String> prefixes;
    private final List<String> suffixes;
    private final boolean includeOnMatch;

    /**
     * Filters keys. In lieu of dumping out all of the metric values, the caller
     * can specify a set of prefixes or suffixes and only the metrics that match
     * will be printed. Note that keys do not include type information so all
     * values will be included that match these values regardless of the reported
     * type.
     *
     * @param delegate
     * The reporter that does the actual work for keys that pass through the
     * filter.
     * @param includeOnMatch
     * indicates the behavior of metrics that match prefixes and suffixes.
     * If false, metrics that match will be passed on. If true, metrics
     * that match will be dropped and the others passed on.
     * @param prefixes
     * A prefix match uses String.startsWith.
     * @param suffixes
     * A suffix match uses String.endsWith.
     */
    FilteringReporter(final ChildReporter delegate, final boolean includeOnMatch,
            final List<String> prefixes, final List<String> suffixes)
    {
        super();
        if (delegate == null) {
            throw new IllegalArgumentException();
        }
        if (prefixes == null) {
            throw new IllegalArgumentException();
        }
        if (suffixes == null) {
            throw new IllegalArgumentException();
        }
        this.delegate = delegate;
        this.prefixes = prefixes;
        this.suffixes = suffixes;
        this.includeOnMatch = includeOnMatch;
    }

    /**
     * The first match returns includeOnMatch; no match returns the opposite. Prefixes are checked
     * before suffixes. Source is not used.
     */
    boolean isIncluded(final MetricSource source, final String name) {
        for (final String prefix : this.prefixes) {
            if (name.startsWith(prefix)) {
                return this.includeOnMatch;
            }
        }
        for (final String suffix : this.suffixes) {
            if (name.endsWith(suffix)) {
                return this.includeOnMatch;
            }
        }
        return !this.includeOnMatch;
    }

    @Override
    public void begin() {
        this.delegate.begin();
    }

    @Override
    public void addProperty(final MetricSource source, final String name, final CharSequence property) {
        // Forwarded when isIncluded is false, so includeOnMatch=false passes the matching names
        // on.
        if (!this.isIncluded(source, name)) {
            this.delegate.addProperty(source, name, property);
        }
    }

    @Override
    public void addCount(final MetricSource source, final String name, final double delta) {
        if (!this.isIncluded(source, name)) {
            this.delegate.addCount(source, name, delta);
        }
    }

    @Override
    public void addTiming(final MetricSource source, final String name, final double time, final javax.measure.unit.Unit<?> unit,
            final int weight) {
        if (!this.isIncluded(source, name)) {
            this.delegate.addTiming(source, name, time, unit, weight);
        }
    }

    @Override
    public void addStatistic(final MetricSource source, final String name, final double value, final javax.measure.unit.Unit<?> unit,
            final int weight) {
        if (!this.isIncluded(source, name)) {
            this.delegate.addStatistic(source, name, value, unit, weight);
        }
    }

    @Override
    public void addSample(final MetricSource source, final String name, final double value,
            final javax.measure.unit.Unit<?> unit, final int weight) {
        if (!this.isIncluded(source, name)) {
            this.delegate.addSample(source, name, value, unit, weight);
        }
    }

    @Override
    public void addTimingWithDimensions(final MetricSource source, final String name, final double value,
            final javax.measure.unit.Unit<?> unit, final Dimension... dimensions) {
        if (!this.isIncluded(source, name)) {
            // Forwarded through ReporterLookup, since the delegate may not accept dimensioned
            // metrics.
            ReporterLookup.addTimingWithDimensions(source, name, value, unit, dimensions, this.getClass(),
                    this.delegate);
        }
    }

    @Override
    public void addCountWithDimensions(final MetricSource source, final String name, final double value,
            final int weight, final Dimension... dimensions) {
        if (!this.isIncluded(source, name)) {
            ReporterLookup.addCountWithDimensions(source, name, value, weight, dimensions, this.getClass(),
                    this.delegate);
        }
    }

    @Override
    public void end() {
        this.delegate.end();
    }

}
