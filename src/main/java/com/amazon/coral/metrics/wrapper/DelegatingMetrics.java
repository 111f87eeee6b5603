/*
 * Forwards each overridden MetricRecorder call to one delegate, reading the volatile field on
 * every call, so a replacement set through setDelegate applies to later calls on any thread.
 * SwappableMetrics uses getDelegate and setDelegate to swap in a ReopeningMetrics on close.
 * ConfigurableMetricsFactory subclasses it so that getLookup returns the factory.
 */
package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

import javax.measure.unit.Unit;

/** Class for delegating Metric implementation that wraps an underlying instance of Metrics.  This class allows for
 * event recording and management proxy code to be consolidated into a single class. */
public class DelegatingMetrics extends MetricRecorder {

    private volatile MetricRecorder delegate;

    public DelegatingMetrics(MetricRecorder delegate) {
        // Rejected at construction, so forwarding starts with a target.
        if (delegate == null) {
            throw new IllegalArgumentException();
        }

        this.delegate = delegate;
    }

    @Override
    public void record(String key, double n, Unit<?> unit, int precision) {
        delegate.record(key, n, unit, precision);
    }

    @Override
    public void record(String key, double value) {
        delegate.record(key, value);
    }

    @Override
    public void recordSum(String key, double n, Unit<?> unit, int precision) {
        delegate.recordSum(key, n, unit, precision);
    }

    @Override
    public void setProperty(String name, CharSequence value) {
        delegate.setProperty(name, value);
    }

    @Override
    public void recordCount(String key, double n, Unit<?> unit, int precision) {
        delegate.recordCount(key, n, unit, precision);
    }

    @Override
    public void record(String key, double n, Unit<?> unit, Dimension... dimensions) {
        delegate.record(key, n, unit, dimensions);
    }

    @Override
    public void record(String key, double n, int precision, Unit<?> unit, Dimension... dimensions) {
        delegate.record(key, n, precision, unit, dimensions);
    }

    @Override
    public void record(String key, double n, int precision, Dimension... dimensions) {
        delegate.record(key, n, precision, dimensions);
    }

    @Override
    public void close() {
        // Closes the current delegate; this wrapper keeps no closed state of its own, so isClosed
        // reports the delegate's.
        delegate.close();
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Deprecated
    @Override
    public ReporterLookup getLookup() {
        return delegate.getLookup();
    }

    @Override
    public MetricRecorder withSource(MetricSource source) {
        // Returns the delegate's result as is, so the derived recorder is not wrapped by this
        // class.
        return delegate.withSource(source);
    }

    protected MetricRecorder getDelegate() {
        return delegate;
    }

    protected void setDelegate(MetricRecorder delegate) {
        this.delegate = delegate;
    }
}
