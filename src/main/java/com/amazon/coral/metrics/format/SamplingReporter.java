/*
 * Buffers every metric of one request in memory, and at the outermost end() asks the dynamic
 * sampling factory for the rate of the request's key. With that probability it opens a new
 * reporter from the factory's delegate and replays the buffered entries into it, adding a
 * SamplingRate property. Properties from the default source whose names are sampling keys build
 * the key; a default-source property named DoNotSample forces sending.
 */
package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.MetricSources;
import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.collect.SampleEntry;
import com.amazon.coral.metrics.collect.TextEntry;
import com.amazon.coral.metrics.collect.UnitEntry;
import com.amazon.coral.metrics.collect.ValueEntry;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Saves its measurements to replay them to a reporter of the delegate
 * factory when the request is picked by sampling.
 */
class SamplingReporter implements MetricReporter {

    /**
     * One queue per kind of call; entries are replayed grouped by kind, so the order between kinds
     * is not kept. Concurrent queues let several threads add at once.
     */
    private final ConcurrentLinkedQueue<TextEntry> properties = new ConcurrentLinkedQueue<TextEntry>();
    private final ConcurrentLinkedQueue<UnitEntry> timings = new ConcurrentLinkedQueue<UnitEntry>();
    private final ConcurrentLinkedQueue<UnitEntry> counters = new ConcurrentLinkedQueue<UnitEntry>();
    private final ConcurrentLinkedQueue<UnitEntry> gauges = new ConcurrentLinkedQueue<UnitEntry>();
    private final ConcurrentLinkedQueue<UnitEntry> distributions = new ConcurrentLinkedQueue<UnitEntry>();
    private final ConcurrentLinkedQueue<ValueEntry> dimensionedMetrics = new ConcurrentLinkedQueue<ValueEntry>();
    private final ConcurrentLinkedQueue<SampleEntry> dimensionedCounts = new ConcurrentLinkedQueue<SampleEntry>();

    /**
     * Counts nested begin calls; only the end that brings it back to zero makes the sampling
     * decision.
     */
    private final AtomicInteger depth = new AtomicInteger(0);

    private final Set<String> samplingKeys;
    private final DynamicSamplingReporterFactory sampler;

    private final Random random;

    public SamplingReporter(final DynamicSamplingReporterFactory dynamicSamplingReporterFactory, final Random random) {
        this.sampler = dynamicSamplingReporterFactory;
        this.samplingKeys = dynamicSamplingReporterFactory.getSamplingKeys();
        this.random = random;
    }

    @Override
    public void addTiming(final MetricSource source, final String name, final double value, final javax.measure.unit.Unit<?> unit,
            final int weight) {
        this.timings.add(new UnitEntry(source, name, value, unit, weight));
    }

    @Override
    public void addCount(final MetricSource source, final String name, final double value) {
        // Counts are stored with unit ONE and weight 1; addCount on replay takes no weight, so
        // only the value matters.
        this.counters.add(new UnitEntry(source, name, value, javax.measure.unit.Unit.ONE, 1));
    }

    @Override
    public void addSample(final MetricSource source, final String name, final double value,
            final javax.measure.unit.Unit<?> unit, final int weight) {
        this.distributions.add(new UnitEntry(source, name, value, unit, weight));
    }

    @Override
    public void addProperty(final MetricSource source, final String name, final CharSequence value) {
        // The text is captured now, so later changes to a mutable CharSequence do not change what
        // is replayed.
        this.properties.add(new TextEntry(source, name, value.toString()));
    }

    @Override
    public void addStatistic(final MetricSource source, final String name, final double value, final javax.measure.unit.Unit<?> unit,
            final int weight) {
        this.gauges.add(new UnitEntry(source, name, value, unit, weight));
    }

    @Override
    public void addTimingWithDimensions(final MetricSource source, final String name, final double value,
            final javax.measure.unit.Unit<?> unit, final Dimension... dimensions) {
        this.dimensionedMetrics.add(new ValueEntry(source, name, value, unit, dimensions));
    }

    @Override
    public void addCountWithDimensions(final MetricSource source, final String name, final double value, final int weight,
            final Dimension... dimensions) {
        this.dimensionedCounts.add(new SampleEntry(source, name, value, weight, dimensions));
    }

    @Override
    public void begin() {
        this.depth.incrementAndGet();
    }

    @Override
    public void end() {

        if (this.depth.decrementAndGet() == 0) {
            boolean doNotSample = false;

            final Map<String, String> samplingParams = new HashMap<String, String>();

            // If several properties share a key name, the last one in the queue wins; with no
            // matches the map is empty and all such requests share one key.
            for (final TextEntry property : this.properties) {
                if (MetricSources.DEFAULT.equals(property.getSource())) {
                    if (this.samplingKeys.contains(property.getName())) {
                        samplingParams.put(property.getName(), property.getText().toString());
                    }
                    if (property.getName().equals("DoNotSample")) {
                        doNotSample = true;
                    }
                }
            }

            // Called before the DoNotSample check, so a forced request still counts toward its
            // key's traffic average.
            double samplingRate = this.sampler.getOrCreateSampleRate(samplingParams);
            if (doNotSample) {
                samplingRate = 1.0;
            }
            // nextFloat lies in [0, 1), so a rate of 0.25 sends about one request in four and a
            // rate of 0 never sends.
            final boolean shouldSend =
                    samplingRate == 1.0 ? true : (this.random.nextFloat() < samplingRate ? true : false);
            if (shouldSend) {
                final ChildReporter reporter = this.sampler.getDelegate().create();
                reporter.begin();
                replayProperties(reporter);

                // Records the probability used, after the replayed properties.
                reporter.addProperty(MetricSources.DEFAULT, "SamplingRate",
                        Double.toString(samplingRate));

                replayMetrics(reporter);
                replayDimensioned(reporter);
                reporter.end();
            }
        }
    }

    private void replayProperties(final ChildReporter reporter) {
        for (final TextEntry property : this.properties) {
            reporter.addProperty(property.getSource(), property.getName(), property.getText());
        }
    }

    private void replayMetrics(final ChildReporter reporter) {
        for (final UnitEntry timing : this.timings) {
            reporter.addTiming(timing.getSource(), timing.getName(), timing.getValue(), timing.getUnit(),
                    timing.getCount());
        }

        for (final UnitEntry counter : this.counters) {
            reporter.addCount(counter.getSource(), counter.getName(), counter.getValue());
        }

        for (final UnitEntry gauge : this.gauges) {
            reporter.addStatistic(gauge.getSource(), gauge.getName(), gauge.getValue(), gauge.getUnit(), gauge.getCount());
        }

        for (final UnitEntry distribution : this.distributions) {
            reporter.addSample(distribution.getSource(), distribution.getName(), distribution.getValue(),
                    distribution.getUnit(), distribution.getCount());
        }
    }

    private void replayDimensioned(final ChildReporter reporter) {
        final MetricReporter dimensionReporter = ReporterLookup.asMetricReporter(reporter);
        // If the delegate reporter cannot take dimensioned metrics and some were buffered, a
        // warning is issued and they are dropped.
        if (dimensionReporter == null && (this.dimensionedMetrics.size() > 0 || this.dimensionedCounts.size() > 0)) {
            ReporterLookup.warnDimensionsUnsupported(getClass(), sampler.getDelegate().getClass(), false);
        } else {

            for (final ValueEntry metric : this.dimensionedMetrics) {
                dimensionReporter.addTimingWithDimensions(metric.getSource(), metric.getName(), metric.getValue(),
                        metric.getUnit(), metric.getDimensions());
            }

            for (final SampleEntry count : this.dimensionedCounts) {
                dimensionReporter.addCountWithDimensions(count.getSource(), count.getName(), count.getValue(),
                        count.getCount(), count.getDimensions());
            }
        }

    }

}
