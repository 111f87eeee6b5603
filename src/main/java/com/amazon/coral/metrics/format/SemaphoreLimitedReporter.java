/*
 * Wraps a ChildReporter so that each report holds one permit of a shared semaphore between begin
 * and end. The plain add calls go straight to the delegate. The dimensioned ones go through
 * ReporterLookup, which passes them on only when the delegate also takes dimensions. Callers must
 * pair each begin with an end on the same reporter.
 */
package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

import java.util.concurrent.Semaphore;

import javax.measure.unit.Unit;

/**
 * Forwards to its delegate while holding a permit of the shared semaphore: {@link #begin()}
 * waits for the permit and {@link #end()} gives it back, so reports through reporters sharing
 * the semaphore do not interleave.
 */
public class SemaphoreLimitedReporter implements MetricReporter {
    private final Semaphore semaphore;
    private final ChildReporter delegate;

    public SemaphoreLimitedReporter(Semaphore semaphore, ChildReporter delegate) {
        this.semaphore = semaphore;
        this.delegate = delegate;
    }

    @Override
    public void begin() {
        // Blocks until a permit is free and ignores interrupts, so begin never returns without
        // holding one; a begin left without its end keeps that permit from every other reporter on
        // the semaphore.
        semaphore.acquireUninterruptibly();
        delegate.begin();
    }

    @Override
    public void addProperty(MetricSource source, String name, CharSequence value) {
        delegate.addProperty(source, name, value);
    }

    @Override
    public void addCount(MetricSource source, String name, double value) {
        delegate.addCount(source, name, value);
    }

    @Override
    public void addTiming(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
        delegate.addTiming(source, name, value, unit, sampleCount);
    }

    @Override
    public void addStatistic(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
        delegate.addStatistic(source, name, value, unit, sampleCount);
    }

    @Override
    public void addSample(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
        delegate.addSample(source, name, value, unit, sampleCount);
    }

    @Override
    public void addTimingWithDimensions(MetricSource source, String name, double value, Unit<?> unit,
            Dimension... dimensions) {
        // The delegate is only known as a ChildReporter: when it is not a MetricReporter the
        // measure is dropped and a warning names this class and the delegate's class.
        ReporterLookup.addTimingWithDimensions(source, name, value, unit, dimensions, getClass(), delegate);
    }

    @Override
    public void addCountWithDimensions(MetricSource source, String name, double value, int sampleCount,
            Dimension... dimensions) {
        // Same routing as timings: dropped with a warning unless the delegate is a MetricReporter.
        ReporterLookup.addCountWithDimensions(source, name, value, sampleCount, dimensions, getClass(), delegate);
    }

    @Override
    public void end() {
        // The permit is released in finally, so a delegate whose end throws still gives it back.
        try {
            delegate.end();
        } finally {
            semaphore.release();
        }
    }
}
