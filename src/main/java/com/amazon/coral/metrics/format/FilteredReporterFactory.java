/*
 * Holds a filter configuration (a delegate factory, an include flag and a sorted set of sources)
 * and pairs it with a fresh delegate reporter on each create. The shorter constructor treats the
 * given sources as exclusions.
 */
package com.amazon.coral.metrics.format;

import java.util.TreeSet;

import com.amazon.coral.metrics.MetricSource;

/**
 * Creates reporters which filter data from a child reporter.
 */
public class FilteredReporterFactory implements ReporterFactory {
    private final ReporterFactory delegateFactory;
    /**
     * Filled only by the constructor, and this same instance is handed to every FilteredReporter.
     * Sources that compare equal under TreeSet ordering collapse into one entry.
     */
    private final TreeSet<MetricSource> dimensions = new TreeSet<>();
    private final boolean include;

    public FilteredReporterFactory(final ReporterFactory childReporterFactory,
            final MetricSource... excludedDimensions) {
        this(childReporterFactory, false, excludedDimensions);
    }

    public FilteredReporterFactory(final ReporterFactory childReporterFactory,
                                   final boolean include,
                                   MetricSource... dimensions) {
        if (childReporterFactory == null) {
            throw new IllegalArgumentException("childReporterFactory must not be null");
        }
        // A null array is treated as empty: in exclude mode every source passes, and in include
        // mode none does.
        if (dimensions == null) {
            dimensions = new MetricSource[0];
        }
        this.delegateFactory = childReporterFactory;
        this.include = include;
        for (final MetricSource dimension : dimensions) {
            this.dimensions.add(dimension);
        }
    }

    /**
     * Creates a new FilteredReporter with the previously configured options
     */
    public FilteredReporter createFilteredReporter() {
        // Each call gets a new delegate reporter but shares this factory's set and flag.
        return new FilteredReporter(delegateFactory.create(),
                                    include,
                                    dimensions);
    }

    @Override
    public ChildReporter create() {
        return createFilteredReporter();
    }

}
