package com.amazon.adapter.epub2;

/**
 * Declares recording of count values, boolean flags, errors and timings, each keyed by a
 * MetricName or a plain String, plus reset, saving to and loading from a file, and a per-category
 * summary flag.
 */
public interface MetricsRecorder {
    void writeToFile(String filename);

    MetricsStore readFromFile(String filename);

    void reset();

    void setValue(MetricName name, double value);

    void addValue(MetricName name, double value);

    void setFlag(MetricName name, boolean value);

    void setFlag(String name, boolean value);

    void setValue(String name, double value);

    void addValue(String name, double value);

    void recordError(MetricName name, String error);

    void recordError(MetricName name);

    void recordError(String name, String value);

    void setTime(String name, long value);

    void setTime(MetricName name, long value);

    long getTime(String name);

    double getValue(String name);

    void recordCategory(MetricName storage, MetricCategory category);

}
