/*
 * Holds a name-filter configuration (a delegate factory, an include flag and a sorted set of
 * sources) and wraps a fresh delegate reporter in a NameFilteredReporter on each create. The
 * shorter constructor treats the given sources as exclusions.
 */
package com.amazon.coral.metrics.format;

import java.util.TreeSet;

import com.amazon.coral.metrics.MetricSource;

/**
 * Creates reporters which filter data from a child reporter based on the name of their metric.
 */
public class NameFilteredReporterFactory implements ReporterFactory {
    private final ReporterFactory delegateFactory;
    /**
     * Ordered by MetricSource ordering, so two sources with the same name can both be kept. Since
     * matching uses only names, either one selects that name.
     */
    private final TreeSet<MetricSource> dimensions = new TreeSet<>();
    private final boolean include;

    public NameFilteredReporterFactory(final ReporterFactory childReporterFactory,
            final MetricSource... excludedDimensions) {
        this(childReporterFactory, false, excludedDimensions);
    }

    public NameFilteredReporterFactory(final ReporterFactory childReporterFactory,
                                   final boolean include,
                                    MetricSource... dimensions) {
        if (childReporterFactory == null) {
            throw new IllegalArgumentException("childReporterFactory must not be null");
        }
        // A null array becomes empty: exclude mode then passes everything, and include mode passes
        // nothing.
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
     * Creates a new NameFilteredReporter with the previously configured options
     */
    public NameFilteredReporter createNameFilteredReporter() {
        // Each call gets a new delegate reporter but shares this factory's set and flag.
        return new NameFilteredReporter(delegateFactory.create(),
                                    include,
                                    dimensions);
    }

    @Override
    public ChildReporter create() {
        return createNameFilteredReporter();
    }

}
