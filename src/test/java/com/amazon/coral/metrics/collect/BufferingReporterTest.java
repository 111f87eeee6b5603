/*
 * Checks how BufferingReporter merges calls before handing them to a ChildReporter. A dynamic
 * proxy stands in for the child and records only the calls under test as text. It returns null for
 * every call, which suits an interface whose methods are all void.
 */
package com.amazon.coral.metrics.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.MetricSourceBuilder;
import com.amazon.coral.metrics.format.ChildReporter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.measure.unit.Unit;

import org.junit.jupiter.api.Test;

class BufferingReporterTest {

    @Test
    void incrementsOfOneCounterAreSummedUntilTheLastEnd() {
        List<Object> counts = new ArrayList<>();
        ChildReporter child = (ChildReporter) Proxy.newProxyInstance(ChildReporter.class.getClassLoader(),
                new Class<?>[] {ChildReporter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addCount")) {
                        counts.add(args[1] + "=" + args[2]);
                    }
                    return null;
                });
        MetricSource source = new MetricSourceBuilder("Worker").build();
        BufferingReporter reporter = new BufferingReporter(child);
        // Begin is called twice, so the first end only closes the inner level. The single recorded
        // addCount shows that nothing is forwarded until the outer end, by which time 2 and 3 have
        // been summed to 5.0.
        reporter.begin();
        reporter.begin();
        reporter.addCount(source, "completed", 2);
        reporter.end();
        reporter.addCount(source, "completed", 3);
        reporter.end();
        assertEquals(List.of("completed=5.0"), counts);
    }

    @Test
    void averagesOfOneNameAreAveragedAndCountsSummed() {
        List<Object> forwarded = new ArrayList<>();
        ChildReporter child = (ChildReporter) Proxy.newProxyInstance(ChildReporter.class.getClassLoader(),
                new Class<?>[] {ChildReporter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addStatistic") || method.getName().equals("addSample")) {
                        forwarded.add(method.getName() + " " + args[1] + "=" + args[2] + "x" + args[4]);
                    }
                    return null;
                });
        MetricSource source = new MetricSourceBuilder("Worker").build();
        BufferingReporter reporter = new BufferingReporter(child);
        reporter.begin();
        // The statistic is weighted by sample count: (10 × 2 + 4 × 1) / 3 = 8 over 3 samples. The
        // two samples of completed are summed instead, to 5 over 2.
        reporter.addStatistic(source, "queue", 10, Unit.ONE, 2);
        reporter.addStatistic(source, "queue", 4, Unit.ONE, 1);
        reporter.addSample(source, "completed", 2, Unit.ONE, 1);
        reporter.addSample(source, "completed", 3, Unit.ONE, 1);
        reporter.end();
        // The order of the list, statistic before sample, is part of what is checked.
        assertEquals(List.of("addStatistic queue=8.0x3", "addSample completed=5.0x2"), forwarded);
    }
}
