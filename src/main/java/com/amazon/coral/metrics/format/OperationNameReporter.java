/*
 * Intercepts the Service and Operation properties on the default source and holds them back from
 * the delegate. When the outermost end arrives, it emits a single Operation property, prefixed
 * with the service and a dot when both are set, before forwarding end. Nesting is tracked with an
 * atomic count of begin calls minus end calls.
 */
package com.amazon.coral.metrics.format;

import java.util.concurrent.atomic.AtomicLong;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.MetricSources;

class OperationNameReporter implements ChildReporter {
    private final ChildReporter delegate;
    /**
     * Incremented by begin and decremented by end, and the combined name is emitted only when a
     * decrement reaches zero. An extra end drives it below zero, after which no decrement reaches
     * zero again and nothing is emitted.
     */
    private final AtomicLong openCount = new AtomicLong(0L);

    /**
     * A later Service or Operation property overwrites an earlier one, so the last value wins.
     */
    private CharSequence service;
    private CharSequence operation;

    public OperationNameReporter(final ChildReporter delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException();
        }
        this.delegate = delegate;
    }

    @Override
    public void begin() {
        openCount.incrementAndGet();
        delegate.begin();
    }

    @Override
    public void addProperty(MetricSource source, String name, CharSequence value) {
        // Only the default source is intercepted; properties with these keys on other sources pass
        // through unchanged.
        if (MetricSources.DEFAULT.equals(source)) {
            if ("Operation".equals(name)) {
                operation = value;
                return;
            } else if ("Service".equals(name)) {
                service = value;
                return;
            }
        }
        delegate.addProperty(source, name, value);
    }

    @Override
    public void addCount(MetricSource source, String name, double value) {
        delegate.addCount(source, name, value);
    }

    @Override
    public void addTiming(MetricSource source, String name, double value, javax.measure.unit.Unit<?> unit, int sampleCount) {
        delegate.addTiming(source, name, value, unit, sampleCount);
    }

    @Override
    public void addStatistic(MetricSource source, String name, double value, javax.measure.unit.Unit<?> unit, int sampleCount) {
        delegate.addStatistic(source, name, value, unit, sampleCount);
    }

    @Override
    public void addSample(MetricSource source, String name, double value, javax.measure.unit.Unit<?> unit, int sampleCount) {
        delegate.addSample(source, name, value, unit, sampleCount);
    }

    @Override
    public void end() {
        if (openCount.decrementAndGet() == 0L) {
            // Example: service Orders and operation Get produce Orders.Get. With only a service
            // set nothing is emitted, and with only an operation set it is emitted as is.
            if (service != null && operation != null) {
                operation = service + "." + operation;
            }
            if (operation != null) {
                delegate.addProperty(MetricSources.DEFAULT, "Operation", operation);
            }
        }
        // Runs after the property so the delegate receives Operation before its own end.
        delegate.end();
    }

}
