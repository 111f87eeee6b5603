/*
 * Builds a text record in memory for each unit of work and writes it to one shared Writer when the
 * unit ends. Properties become lines as they arrive, counts are held in a map and written at the
 * end, and timings, statistics and samples all go into one aggregator that end prints after
 * "Metrics=". Each record is written and flushed inside one synchronized block, so records from
 * this factory's reporters don't interleave.
 */
package com.amazon.coral.metrics.format;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.MetricSources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.measure.unit.Unit;

/**
 * Writes each unit of work to a log as one record: "key=value" lines for its properties and
 * dates, a "Metrics=" line with its measures, then "EOE". Measures of a group other than the
 * unit of work's own are named "group:name".
 */
public class LogFileReporterFactory implements ReporterFactory {
    private final Writer log;
    /**
     * One formatter, set to UTC, is shared by every reporter this factory creates.
     */
    private final MetricFormatter formatter = new MetricFormatter(new TimeZoneCalendarProvider(TimeZone.getTimeZone("UTC")));

    public LogFileReporterFactory(Writer log) {
        this.log = log;
    }

    @Override
    public ChildReporter create() {
        return new ChildReporter() {
            private final StringBuilder record = new StringBuilder();
            private final MetricsAggregator measures = new MetricsAggregator();
            private final Map<String, Double> counts = new LinkedHashMap<>();
            // Set by the first timing, statistic or sample, so a unit with none of these gets no
            // "Metrics=" line.
            private boolean hasMeasures;

            private String nameOf(MetricSource source, String name) {
                // Source DEFAULT with name "Time" gives "Time"; a source named "Cache" with name
                // "Hits" gives "Cache:Hits". Attributes are left out, so sources that differ only
                // in attributes share a prefix.
                return MetricSources.DEFAULT.equals(source) ? name : source.getName() + ":" + name;
            }

            private void measure(MetricSource source, String name, double value, Unit<?> unit) {
                measures.add(nameOf(source, name), value, unit, null);
                hasMeasures = true;
            }

            @Override
            public void begin() {
                // The dash line opens each record, and the "EOE" line from end closes it.
                record.append("------------------------------------------------------------------------\n");
            }

            @Override
            public void addProperty(MetricSource source, String name, CharSequence value) {
                try {
                    formatter.appendText(record, nameOf(source, name), value);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public void addCount(MetricSource source, String name, double value) {
                // put keeps only the last value given for a name, while LinkedHashMap keeps names
                // in first-added order for the lines that end writes.
                counts.put(nameOf(source, name), value);
            }

            @Override
            public void addTiming(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
                measure(source, name, value, unit);
            }

            @Override
            public void addStatistic(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
                measure(source, name, value, unit);
            }

            @Override
            public void addSample(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
                measure(source, name, value, unit);
            }

            @Override
            public void end() {
                try {
                    // Count lines come after the property lines already appended, because counts
                    // are written only here.
                    for (Map.Entry<String, Double> count : counts.entrySet()) {
                        formatter.appendNumber(record, count.getKey(), count.getValue());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                if (hasMeasures) {
                    record.append("Metrics=");
                    measures.write(formatter, record);
                    record.append('\n');
                }
                record.append("EOE\n");
                try {
                    // Locking the Writer keeps each whole record together when several units end
                    // at once; a write failure comes out of end as an UncheckedIOException.
                    synchronized (log) {
                        log.write(record.toString());
                        log.flush();
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
