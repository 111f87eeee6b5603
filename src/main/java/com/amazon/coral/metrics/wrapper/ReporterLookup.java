package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.logging.LeveledLog;
import com.amazon.coral.logging.LeveledLogs;
import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.MetricsFactory;
import com.amazon.coral.metrics.format.ChildReporter;
import com.amazon.coral.metrics.format.MetricReporter;

/**
 * Makes the {@link MetricRecorder} of each new unit of work. Also holds the rules for handing
 * dimensioned measures to a reporter that may not take them: they are dropped with a warning.
 */
public interface ReporterLookup extends MetricsFactory {

    MetricRecorder createRecorder();

    /**
     * Every call makes a new recorder; none are shared between units of work.
     */
    @Override
    default Metrics newMetrics() {
        return createRecorder();
    }

    /** Returns the reporter as one that takes dimensioned measures, or null if it does not. */
    static MetricReporter asMetricReporter(ChildReporter reporter) {
        // Also null for a null reporter, since instanceof is false for null.
        return reporter instanceof MetricReporter ? (MetricReporter) reporter : null;
    }

    /** Warns that {@code caller} dropped dimensioned measures its delegate does not take; throws when {@code fail}. */
    static void warnDimensionsUnsupported(Class<?> caller, Class<?> delegate, boolean fail) {
        String message = caller.getName() + " dropped dimensioned metrics: " + delegate.getName()
                + " does not accept them";
        // When fail is set nothing is logged; the exception carries the message instead.
        if (fail) {
            throw new IllegalStateException(message);
        }
        LeveledLog log = LeveledLogs.getLogger(ReporterLookup.class);
        log.warn(message);
    }

    static void addTimingWithDimensions(MetricSource source, String name, double value, javax.measure.unit.Unit<?> unit,
            Dimension[] dimensions, Class<?> caller, ChildReporter delegate) {
        MetricReporter reporter = asMetricReporter(delegate);
        // The measure is dropped here; fail is false, so the caller carries on.
        if (reporter == null) {
            warnDimensionsUnsupported(caller, delegate.getClass(), false);
        } else {
            reporter.addTimingWithDimensions(source, name, value, unit, dimensions);
        }
    }

    static void addCountWithDimensions(MetricSource source, String name, double value, int sampleCount,
            Dimension[] dimensions, Class<?> caller, ChildReporter delegate) {
        MetricReporter reporter = asMetricReporter(delegate);
        if (reporter == null) {
            warnDimensionsUnsupported(caller, delegate.getClass(), false);
        } else {
            reporter.addCountWithDimensions(source, name, value, sampleCount, dimensions);
        }
    }
}
