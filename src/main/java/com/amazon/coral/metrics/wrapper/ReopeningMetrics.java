package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

import javax.measure.unit.Unit;

/** A MetricRecorder that {@link SwappableMetrics} puts in place of its delegate on close. Recordings are discarded;
 *  new recorders are created from the original delegate's lookup. */
class ReopeningMetrics extends MetricRecorder {
    private MetricRecorder delegate;

    public ReopeningMetrics(MetricRecorder delegate) {
        this.delegate = delegate;
    }

    @Override
    public ReporterLookup getLookup() {
        return delegate.getLookup();
    }

    @Override
    public MetricRecorder newRecorder() {
        // Returns a fresh recorder not tied to this instance.
        return delegate.getLookup().createRecorder();
    }

    @Override
    public MetricRecorder withSource(MetricSource source) {
        // The recorder made here is closed on return, so the returned one is derived from a closed
        // recorder.
        try (MetricRecorder recorder = delegate.getLookup().createRecorder()) {
            return recorder.withSource(source);
        }
    }

    @Override
    public void close() {
        /* We never close this instance. If the caller is closing metric, they are done.
         * Putting this instance in place as the delegate is a holding pattern until
         * metric is discarded */
    }

    @Override
    public void setProperty(String key, CharSequence value) {

    }

    @Override
    public void record(String key, double value) {

    }

    @Override
    public void record(String key, double value, Unit<?> unit, int precision) {

    }

    @Override
    public void recordSum(String key, double value, Unit<?> unit, int precision) {

    }

    @Override
    public void recordCount(String key, double n, Unit<?> unit, int precision) {

    }

    @Override
    public void record(String key, double value, Unit<?> unit, Dimension... dimensions) {

    }

    @Override
    public void record(String key, double n, int precision, Unit<?> unit, Dimension... dimensions) {

    }

    @Override
    public void record(String key, double n, int precision, Dimension... dimensions) {

    }
}
