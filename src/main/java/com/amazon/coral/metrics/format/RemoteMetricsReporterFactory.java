/*
 * Creates reporters that forward every call to a delegate reporter from the wrapped factory. They
 * also watch samples named Remote that come from sources named ServiceMetrics. For each such
 * source a SampledAverage keeps one chosen per-sample value. When the begin/end depth returns to
 * zero, one Remote1 statistic is written per source with a sample count of 1, and then end is
 * forwarded. The depth and the per-source map are guarded by the reporter's own monitor, while the
 * delegate's begin and end are called outside it.
 */
package com.amazon.coral.metrics.format;

import java.util.HashMap;
import java.util.Random;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

/**
 * Collects the "Remote" samples of ServiceMetrics sources and, when the outermost scope ends,
 * reports one sampled value per source as the "Remote1" statistic.
 */
public class RemoteMetricsReporterFactory implements ReporterFactory {

    // Reporting class passed to ReporterLookup
    private static final Class<?> clazz = RemoteMetricsReporterFactory.class;

    private final ReporterFactory delegateFactory;

    public RemoteMetricsReporterFactory(final ReporterFactory delegateFactory) {
        if (delegateFactory == null) {
            throw new IllegalArgumentException();
        }
        this.delegateFactory = delegateFactory;
    }

    @Override
    public ChildReporter create() {
        return new MetricReporter() {
            // Each reporter built by create gets its own delegate, fetched once when the reporter
            // is constructed.
            private final ChildReporter delegate = delegateFactory.create();

            // Created lazily on the first matching sample, so a reporter that never sees one
            // allocates nothing. Entries are never removed, so a later return to depth zero
            // reports them again along with any new ones.
            private volatile HashMap<MetricSource, SampledAverage> averages;

            // Read and written only inside synchronized (this).
            private int depth = 0;

            @Override
            public void begin() {
                synchronized (this) {
                    ++depth;
                }

                delegate.begin();
            }

            @Override
            public void addProperty(final MetricSource source, final String key, final CharSequence value) {
                delegate.addProperty(source, key, value);
            }

            @Override
            public void addCount(final MetricSource source, final String name, final double value) {
                delegate.addCount(source, name, value);
            }

            @Override
            public void addTiming(final MetricSource source, final String name, final double value, final javax.measure.unit.Unit<?> unit,
                                  final int sampleCount) {
                delegate.addTiming(source, name, value, unit, sampleCount);
            }

            @Override
            public void addSample(final MetricSource source, final String name, final double value, final javax.measure.unit.Unit<?> unit, final int sampleCount) {
                // Both the source name and the sample name must match exactly. Matching samples
                // are still forwarded to the delegate below.
                if ("ServiceMetrics".equals(source.getName()) && "Remote".equals(name)) {
                    synchronized (this) {
                        if (averages == null) {
                            averages = new HashMap<MetricSource, SampledAverage>();
                        }

                        SampledAverage avg = averages.get(source);
                        if (avg == null) {
                            avg = new SampledAverage(source);
                            averages.put(source, avg);
                        }

                        // Dividing by sampleCount gives a per-sample value: 300 over 3 samples
                        // records 100. A sampleCount of 0 gives Infinity, or NaN when value is
                        // also 0.
                        avg.add(value / sampleCount, unit);
                    }
                }

                delegate.addSample(source, name, value, unit, sampleCount);
            }

            @Override
            public void addStatistic(final MetricSource source, final String name, final double value, final javax.measure.unit.Unit<?> unit,
                                     final int sampleCount) {
                delegate.addStatistic(source, name, value, unit, sampleCount);
            }

            @Override
            public void addTimingWithDimensions(final MetricSource source, final String name, double value,
                                                final javax.measure.unit.Unit<?> unit,
                                                final Dimension... dimensions) {
                // Passes the factory class rather than the anonymous reporter's own class as the
                // reporting class.
                ReporterLookup.addTimingWithDimensions(source, name, value, unit, dimensions, clazz,
                        delegate);
            }

            @Override
            public void addCountWithDimensions(MetricSource source, String name, double value,
                                               int sampleCount, Dimension... dimensions) {
                ReporterLookup.addCountWithDimensions(source, name, value, sampleCount, dimensions,
                        clazz, delegate);
            }

            @Override
            public void end() {
                synchronized (this) {
                    // Example: begin, begin, end leaves depth 1 and reports nothing, and the next
                    // end reaches 0 and reports. If no matching sample arrived, averages is null
                    // and nothing is written.
                    if (--depth == 0 && averages != null) {
                        for (final SampledAverage avg : averages.values()) {
                            final javax.measure.unit.Unit<?> unit = avg.getUnit();
                            // "Remote" + 1 concatenates to Remote1. The count is 1 because a
                            // single chosen value is reported, not an aggregate.
                            delegate.addStatistic(avg.getKey(), "Remote" + 1,
                                    avg.getValue(), unit, 1);
                        }
                    }
                }

                // Called after the statistics and outside the lock, so the delegate sees Remote1
                // before end.
                delegate.end();
            }
        };
    }

    /**
     * Holds no running average. It counts calls and keeps one of the values passed to add, chosen
     * by comparing 1/n against a fixed random threshold.
     */
    private static class SampledAverage {
        private static final Random random = new Random();

        /**
         * Drawn once per instance from [0, 1), so different sources choose independently.
         */
        private final double sampleThreshold = random.nextDouble();
        private final MetricSource key;

        private double sum = 0;
        private double latestValue = 0;
        private javax.measure.unit.Unit<?> latestUnit = javax.measure.unit.Unit.ONE;

        public SampledAverage(MetricSource key) {
            this.key = key;
        }

        public void add(double value, javax.measure.unit.Unit<?> unit) {
            // sum is used as a call count n, not as a total of values.
            sum += 1;

            // The first value is always kept. After that, the nth value replaces the kept one when
            // 1/n is below the threshold. With a threshold of 0.4, n=2 gives 0.5 and keeps the
            // first value, while n=3 gives 0.33 and replaces it. Every later call also replaces,
            // since 1/n only shrinks.
            if (sum == 1) {
                latestValue = value;
                latestUnit = unit;
            } else if (1 / sum < sampleThreshold) {
                latestValue = value;
                latestUnit = unit;
            }
        }

        public javax.measure.unit.Unit<?> getUnit() {
            return latestUnit;
        }

        public double getValue() {
            return latestValue;
        }

        public MetricSource getKey() {
            return key;
        }
    }

}
