/*
 * Implements every MetricReporter method with an empty body, so begin, end and all add calls are
 * accepted and discarded. It holds no state, so one instance can be handed to any number of
 * callers, and calls need no pairing or order.
 */
package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;

/**
 * This is a no op for a reporter. Everything passed to it is discarded.
 */
public class NoOpReporter implements MetricReporter {

    @Override
    public void begin() {
    }

    @Override
    public void addProperty(MetricSource source, String name,
            CharSequence value) {
    }

    @Override
    public void addCount(MetricSource source, String name, double value) {
    }

    @Override
    public void addTiming(MetricSource source, String name, double value,
            javax.measure.unit.Unit<?> unit, int sampleCount) {
    }

    @Override
    public void addStatistic(MetricSource source, String name, double value,
            javax.measure.unit.Unit<?> unit, int sampleCount) {
    }

    @Override
    public void addSample(MetricSource source, String name, double value,
            javax.measure.unit.Unit<?> unit, int sampleCount) {
    }

    @Override
    public void addTimingWithDimensions(MetricSource source, String name,
            double value, javax.measure.unit.Unit<?> unit, Dimension... dimensions) {
    }

    @Override
    public void addCountWithDimensions(MetricSource source, String name,
            double value, int sampleCount, Dimension... dimensions) {
    }

    @Override
    public void end() {
    }

}
