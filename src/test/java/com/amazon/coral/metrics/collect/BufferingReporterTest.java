package com.amazon.coral.metrics.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.MetricSourceBuilder;
import com.amazon.coral.metrics.format.ChildReporter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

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
        reporter.begin();
        reporter.begin();
        reporter.addCount(source, "completed", 2);
        reporter.end();
        reporter.addCount(source, "completed", 3);
        reporter.end();
        assertEquals(List.of("completed=5.0"), counts);
    }
}
