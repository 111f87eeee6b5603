package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.MetricSource;

import javax.measure.unit.Unit;

/**
 * Receives the measures of one unit of work: {@link #begin()}, the measures of each source,
 * then {@link #end()}.
 */
public interface ChildReporter {

    void begin();

    void addProperty(MetricSource source, String name, CharSequence value);

    /** A single number, such as a date or a counter's increment. */
    void addCount(MetricSource source, String name, double value);

    /** A measured value, such as a time, made of {@code sampleCount} samples; values of one name add up. */
    void addTiming(MetricSource source, String name, double value, Unit<?> unit, int sampleCount);

    /** A value that is averaged over its samples. */
    void addStatistic(MetricSource source, String name, double value, Unit<?> unit, int sampleCount);

    /** A count, accumulated as a total. */
    void addSample(MetricSource source, String name, double value, Unit<?> unit, int sampleCount);

    void end();
}
