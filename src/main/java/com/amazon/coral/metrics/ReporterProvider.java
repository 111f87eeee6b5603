/*
 * Turns a set of reporter factories into recorders for units of work. createRecorder makes and
 * begins one reporter per factory and wraps them in a root Recorder; withSource gives views that
 * share that reporter list and closed flag but tag measures with another group. Each recording
 * call forwards to every reporter until the shared flag is set, and closing the root sets it and
 * ends each reporter once.
 */
package com.amazon.coral.metrics;

import com.amazon.coral.metrics.format.ChildReporter;
import com.amazon.coral.metrics.format.ReporterFactory;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.measure.unit.Unit;

/**
 * Makes recorders that hand their measures to one reporter from each of the given factories:
 * the reporters begin when the recorder is made and end when it is closed. Measures recorded
 * after the close are dropped.
 */
public class ReporterProvider implements ReporterLookup {
    private final ReporterFactory[] factories;

    public ReporterProvider(ReporterFactory... factories) {
        // Copied so that later changes to the caller's array don't alter the recorders made
        // afterwards; with no factories, every recorder drops all measures.
        this.factories = factories.clone();
    }

    @Override
    public MetricRecorder createRecorder() {
        // Reporters begin in factory order before the recorder exists; if a create or begin
        // throws, no recorder is returned and the reporters already begun are never ended.
        List<ChildReporter> reporters = new ArrayList<>(factories.length);
        for (ReporterFactory factory : factories) {
            ChildReporter reporter = factory.create();
            reporter.begin();
            reporters.add(reporter);
        }
        return new Recorder(reporters, MetricSources.DEFAULT, new AtomicBoolean(), true);
    }

    private final class Recorder extends MetricRecorder {
        private final List<ChildReporter> reporters;
        private final MetricSource source;
        private final AtomicBoolean closed;
        private final boolean root;

        Recorder(List<ChildReporter> reporters, MetricSource source, AtomicBoolean closed, boolean root) {
            this.reporters = reporters;
            this.source = source;
            this.closed = closed;
            this.root = root;
        }

        /**
         * Once the shared flag is set this yields an empty list, so every recording method of the
         * root and of all its views does nothing; a view used after the root's close records
         * nothing.
         */
        private List<ChildReporter> open() {
            return closed.get() ? List.of() : reporters;
        }

        @Override
        public void setProperty(String key, CharSequence value) {
            for (ChildReporter r : open()) {
                r.addProperty(source, key, value);
            }
        }

        /**
         * Each measure kind maps to one reporter call: this date form to addCount, the unit form
         * below to addTiming, recordSum to addStatistic and recordCount to addSample.
         */
        @Override
        public void record(String key, double value) {
            for (ChildReporter r : open()) {
                r.addCount(source, key, value);
            }
        }

        @Override
        public void record(String key, double value, Unit<?> unit, int count) {
            for (ChildReporter r : open()) {
                r.addTiming(source, key, value, unit, count);
            }
        }

        @Override
        public void recordSum(String key, double value, Unit<?> unit, int count) {
            for (ChildReporter r : open()) {
                r.addStatistic(source, key, value, unit, count);
            }
        }

        @Override
        public void recordCount(String key, double value, Unit<?> unit, int count) {
            for (ChildReporter r : open()) {
                r.addSample(source, key, value, unit, count);
            }
        }

        @Override
        public void record(String key, double value, int count, Unit<?> unit, Dimension... dimensions) {
            for (ChildReporter r : open()) {
                ReporterLookup.addTimingWithDimensions(source, key, value, unit, dimensions, getClass(), r);
            }
        }

        @Override
        public void record(String key, double value, int count, Dimension... dimensions) {
            for (ChildReporter r : open()) {
                ReporterLookup.addCountWithDimensions(source, key, value, count, dimensions, getClass(), r);
            }
        }

        @Override
        public ReporterLookup getLookup() {
            return ReporterProvider.this;
        }

        @Override
        public MetricRecorder withSource(MetricSource group) {
            // Sharing the same AtomicBoolean is what lets the root's close silence this view as
            // well.
            return new Recorder(reporters, group, closed, false);
        }

        @Override
        public boolean isClosed() {
            return closed.get();
        }

        /** Closing the unit of work ends its reports; closing a group's view of it does nothing. */
        @Override
        public void close() {
            // compareAndSet lets only the first close of the root end the reporters, so a repeated
            // or concurrent close cannot call end twice.
            if (root && closed.compareAndSet(false, true)) {
                for (ChildReporter r : reporters) {
                    r.end();
                }
            }
        }
    }
}
