package com.amazon.coral.metrics;

import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

import javax.measure.unit.Unit;

/**
 * The measures of one unit of work, handed to the reporters of the {@link ReporterLookup} that
 * made it when it is closed. The {@link Metrics} methods map onto these: a count to
 * {@link #recordCount}, a level or a time to {@link #record(String, double, Unit, int)}.
 */
public abstract class MetricRecorder extends Metrics {

    /** Adds a text property. */
    public abstract void setProperty(String key, CharSequence value);

    /** Adds a date, in milliseconds since the epoch. */
    public abstract void record(String key, double value);

    /** Adds a measured value, such as a time, made of {@code count} samples. */
    public abstract void record(String key, double value, Unit<?> unit, int count);

    /** Adds to a sum. */
    public abstract void recordSum(String key, double value, Unit<?> unit, int count);

    /** Adds a count. */
    public abstract void recordCount(String key, double value, Unit<?> unit, int count);

    /** Adds a value broken down by dimensions. */
    public abstract void record(String key, double value, int count, Unit<?> unit, Dimension... dimensions);

    /** Adds a count broken down by dimensions. */
    public abstract void record(String key, double value, int count, Dimension... dimensions);

    /**
     * The lookup that made this recorder; newRecorder and getMetricsFactory both go through it.
     */
    public abstract ReporterLookup getLookup();

    /** Returns the measures of the given group within this unit of work. */
    public abstract MetricRecorder withSource(MetricSource source);

    /**
     * Count defaults to 1. The abstract form takes count before unit, unlike the other overloads.
     */
    public void record(String key, double value, Unit<?> unit, Dimension... dimensions) {
        record(key, value, 1, unit, dimensions);
    }

    /**
     * Recorders that never close report false; ReporterProvider's recorder reports its shared
     * flag.
     */
    public boolean isClosed() {
        return false;
    }

    /** Starts another unit of work from the same lookup. */
    public MetricRecorder newRecorder() {
        // Returns a separate unit of work, which the caller must close itself.
        return getLookup().createRecorder();
    }

    public void record(String key, double value, Unit<?> unit) {
        record(key, value, unit, 1);
    }

    public void recordValue(String key, double value, Unit<?> unit) {
        record(key, value, unit, 1);
    }

    public void recordTime(String key, double value, Unit<?> unit) {
        record(key, value, unit, 1);
    }

    /**
     * Overrides Metrics.addTime(name, value, unit); either way the call ends in record(name,
     * value, unit, 1).
     */
    public void addTime(String key, double value, Unit<?> unit) {
        record(key, value, unit, 1);
    }

    public void recordTimeWithCount(String key, double value, Unit<?> unit, int count) {
        record(key, value, unit, count);
    }

    public void recordCount(String key, double value, Unit<?> unit) {
        recordCount(key, value, unit, 1);
    }

    public void addCount(String key, double value, Unit<?> unit) {
        recordCount(key, value, unit, 1);
    }

    public void recordProperty(String key, CharSequence value) {
        setProperty(key, value);
    }

    @Override
    public void addProperty(String name, CharSequence value) {
        setProperty(name, value);
    }

    @Override
    public void addDate(String name, double time) {
        // A date is a plain number here: ReporterProvider hands it to ChildReporter.addCount.
        record(name, time);
    }

    @Override
    public void addCount(String name, double value, Unit<?> unit, int repeat) {
        recordCount(name, value, unit, repeat);
    }

    @Override
    public void addLevel(String name, double value, Unit<?> unit, int repeat) {
        // Levels and times take the same path, so reporters cannot tell them apart.
        record(name, value, unit, repeat);
    }

    @Override
    public void addTime(String name, double value, Unit<?> unit, int repeat) {
        record(name, value, unit, repeat);
    }

    @Override
    public MetricsFactory getMetricsFactory() {
        // The lookup is the factory, which holds only because ReporterLookup is a MetricsFactory.
        return getLookup();
    }

    @Override
    public Metrics newMetrics(MetricSource group) {
        return withSource(group);
    }
}
