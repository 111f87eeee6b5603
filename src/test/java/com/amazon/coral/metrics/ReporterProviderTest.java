/*
 * Records each call a ChildReporter receives as a string, then drives a unit of work through a
 * ScopedContext whose ReporterProvider hands out that recorder. The expected list holds one
 * report: begin, each measure, end, and nothing after close.
 */
package com.amazon.coral.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.context.ScopedContext;
import com.amazon.coral.metrics.format.ChildReporter;

import java.util.ArrayList;
import java.util.List;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.junit.jupiter.api.Test;

class ReporterProviderTest {
    private final List<String> events = new ArrayList<>();

    /**
     * A source prints before the slash; the root source prints as empty text, so its entries start
     * with '/'.
     */
    private final ChildReporter reporter = new ChildReporter() {
        @Override
        public void begin() {
            events.add("begin");
        }

        @Override
        public void addProperty(MetricSource source, String name, CharSequence value) {
            events.add(source + "/" + name + "=" + value);
        }

        @Override
        public void addCount(MetricSource source, String name, double value) {
            events.add(source + "/" + name + "@" + value);
        }

        @Override
        public void addTiming(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
            events.add(source + "/" + name + " time " + value + unit);
        }

        @Override
        public void addStatistic(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
            events.add(source + "/" + name + " sum " + value);
        }

        @Override
        public void addSample(MetricSource source, String name, double value, Unit<?> unit, int sampleCount) {
            events.add(source + "/" + name + " count " + value + "x" + sampleCount);
        }

        @Override
        public void end() {
            events.add("end");
        }
    };

    @Test
    void measuresOfAUnitOfWorkReachItsReportUntilItIsClosed() {
        ScopedContext context = new ScopedContext(new ReporterProvider(() -> reporter));
        Metrics metrics = context.newMetrics();
        metrics.addProperty("Program", "test");
        metrics.addTime("Time", 5, SI.MILLI(SI.SECOND));
        // A count with a sample count of 2 reaches the reporter through addSample, recorded as
        // count 1.0x2.
        metrics.addCount("completed", 1, Unit.ONE, 2);
        // The child's level arrives through addTiming under the child's source, Group{k=v}, and
        // its Unit.ONE prints as nothing after 3.0.
        metrics.newMetrics(new MetricSourceBuilder("Group").addAttribute("k", "v").build()).addLevel("queue", 3, Unit.ONE);
        context.push(metrics);
        // Metrics made by the context name it as their factory, and pop returns the metrics pushed
        // just before.
        assertEquals(metrics, ((ScopedContext) context.newMetrics().getMetricsFactory()).pop());
        // The second close adds no second begin/end pair, and the property added after close never
        // reaches the reporter.
        metrics.close();
        metrics.close();
        metrics.addProperty("late", "dropped");
        assertEquals(List.of("begin", "/Program=test", "/Time time 5.0ms", "/completed count 1.0x2",
                "Group{k=v}/queue time 3.0", "end"), events);
    }
}
