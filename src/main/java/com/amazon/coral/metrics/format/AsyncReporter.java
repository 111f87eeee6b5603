/*
 * Wraps a child reporter so that begin and every add call reach the delegate at once on the
 * caller's thread, while end is handed to an executor and runs later on whatever thread the
 * executor uses. The delegate may therefore receive end after calls that the caller made later,
 * and it must tolerate that order. Dimensioned timings and counts are routed through
 * ReporterLookup along with this class and the delegate.
 */
package com.amazon.coral.metrics.format;

import java.util.concurrent.Executor;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

class AsyncReporter implements MetricReporter {
    private final ChildReporter delegate;
    private final Executor executor;

    /**
     * Both arguments are required: a null for either throws IllegalArgumentException before any
     * field is assigned.
     */
    public AsyncReporter(final ChildReporter delegate,
                         final Executor executor) {
        if (delegate == null) {
            throw new IllegalArgumentException();
        }
        if (executor == null) {
            throw new IllegalArgumentException();
        }
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void begin() {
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
    public void addTiming(final MetricSource source, final String name, final double value,
                          final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        delegate.addTiming(source, name, value, unit, sampleCount);
    }

    @Override
    public void addSample(final MetricSource source, final String name, final double value,
                          final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        delegate.addSample(source, name, value, unit, sampleCount);
    }

    @Override
    public void addStatistic(final MetricSource source, final String name, final double value,
                          final javax.measure.unit.Unit<?> unit, final int sampleCount) {
        delegate.addStatistic(source, name, value, unit, sampleCount);
    }

    @Override
    public void addTimingWithDimensions(MetricSource source, String name,
            double value, javax.measure.unit.Unit<?> unit,
            Dimension... dimensions) {
        // Passes getClass() so ReporterLookup knows which reporter class is forwarding the
        // dimensioned timing, together with the delegate that should receive it.
        ReporterLookup.addTimingWithDimensions(source, name, value, unit, dimensions,
                                               getClass(), delegate);
    }

    @Override
    public void addCountWithDimensions(MetricSource source, String name,
            double value, int sampleCount,
            Dimension... dimensions) {
        ReporterLookup.addCountWithDimensions(source, name, value, sampleCount, dimensions,
                                              getClass(), delegate);
    }

    @Override
    public void end() {
        // Only end is deferred. If the executor drops the task, as the bounded executor in
        // AsyncReporterFactory does when its queue is full, the delegate never sees end. If
        // execute throws, the exception reaches the caller of end.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.end();
            }
        });
    }
}
