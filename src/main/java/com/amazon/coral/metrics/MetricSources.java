package com.amazon.coral.metrics;

import java.util.Collections;

/** The sources every unit of work has. */
public final class MetricSources {

    /** The unit of work's own group, which its properties such as "Operation" belong to. */
    public static final MetricSource DEFAULT = new MetricSource("", Collections.emptyMap());

    private MetricSources() {
    }
}
