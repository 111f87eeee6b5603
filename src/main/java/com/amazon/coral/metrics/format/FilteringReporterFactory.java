package com.amazon.coral.metrics.format;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters keys. In lieu of dumping out all of the metric values, the caller
 * can specify a set of prefixes or suffixes and only the metrics that match
 * will be printed. Note that keys do not include type information so all
 * values will be included that match these values regardless of the reported
 * type.
 */
public class FilteringReporterFactory implements ReporterFactory {

    private final ReporterFactory delegate;
    private final List<String> prefixes = new ArrayList<String>();
    private final List<String> suffixes = new ArrayList<String>();
    private final boolean includeOnMatch;

    /**
     * Creates a filtering factory without patterns, which excludes everything
     * and is probably not what the caller wants.
     *
     * @param delegate
     * The reporter for onward delivery of filtered metrics
     */
    public FilteringReporterFactory(final ReporterFactory delegate) {
        // With no patterns and includeOnMatch=false, nothing matches and isIncluded is always
        // true, so every metric is dropped.
        this(delegate, new String[0]);
    }

    /**
     * Constructs a filtering reporter factory for the specified delegate and
     * inclusion filters. Metrics that meet name inclusion requirements
     * will be included in the output.
     *
     * @param delegate
     * The reporter for onward delivery of filtered metrics
     * @see FilteringReporter for what inclusions look like
     */
    public FilteringReporterFactory(final ReporterFactory delegate, final String... inclusions) {
        // Passes false, so metrics matching the inclusions are the ones forwarded.
        this(delegate, false, inclusions);
    }

    /**
     * Patterns starting with '*' are suffixes (without the '*'), all others
     * are prefixes.
     *
     * @param delegate
     * The reporter for onward delivery of filtered metrics
     */
    public FilteringReporterFactory(final ReporterFactory delegate,
            final boolean includeOnMatch,
            final String... patterns)
    {
        super();
        if (delegate == null) {
            throw new IllegalArgumentException();
        }
        if (patterns == null) {
            throw new IllegalArgumentException();
        }
        this.delegate = delegate;
        for (final String pattern : patterns) {
            // A leading '*' marks a suffix, e.g. "*Time" matches names ending in "Time". A lone
            // "*" is an empty suffix and matches every name. A null pattern throws
            // NullPointerException.
            if (pattern.startsWith("*")) {
                this.suffixes.add(pattern.substring(1));
            } else {
                this.prefixes.add(pattern);
            }
        }
        this.includeOnMatch = includeOnMatch;
    }

    public FilteringReporter createFilteringReporter() {
        // The lists are shared with every reporter, not copied. They are only filled in the
        // constructor.
        return new FilteringReporter(this.delegate.create(), this.includeOnMatch, this.prefixes, this.suffixes);
    }

    @Override
    public ChildReporter create() {
        return this.createFilteringReporter();
    }

}
