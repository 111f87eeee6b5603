package com.amazon.coral.metrics;

import javax.measure.unit.Unit;

/**
 * One unit of work's measures: properties, dates, counts, levels and times, reported when it is
 * closed. Obtained from a {@link MetricsFactory}; {@link #newMetrics(MetricSource)} opens the measures of a group
 * within the same unit of work.
 */
public abstract class Metrics implements AutoCloseable {

    /** Adds a text property. */
    public abstract void addProperty(String name, CharSequence value);

    /** Adds a date, in milliseconds since the epoch. */
    public abstract void addDate(String name, double time);

    /** Adds a count. */
    public abstract void addCount(String name, double value, Unit<?> unit, int repeat);

    /** Adds a level, such as a queue size. */
    public abstract void addLevel(String name, double value, Unit<?> unit, int repeat);

    /** Adds a time. */
    public abstract void addTime(String name, double value, Unit<?> unit, int repeat);

    /** Adds one level measure. */
    public void addLevel(String name, double value, Unit<?> unit) {
        // One repeat: addLevel("queue", 12, unit) is addLevel("queue", 12, unit, 1). Subclasses
        // need only override the four-argument form.
        addLevel(name, value, unit, 1);
    }

    /** Adds one time measure. */
    public void addTime(String name, double value, Unit<?> unit) {
        // One repeat. MetricRecorder overrides this with the same result, record(name, value,
        // unit, 1).
        addTime(name, value, unit, 1);
    }

    /** Returns the factory these measures came from. */
    public abstract MetricsFactory getMetricsFactory();

    /** Returns the measures of the given group within this unit of work. */
    public abstract Metrics newMetrics(MetricSource group);

    /** Ends the unit of work and reports its measures. */
    @Override
    public abstract void close();
}
