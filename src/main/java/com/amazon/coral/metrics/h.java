package com.amazon.coral.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a {@link MetricSource} from a name and attributes. */
public class h {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public h(String name) {
        this.name = name;
    }

    /** Adds an attribute. */
    public h a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    /** Returns the source. */
    public MetricSource a() {
        return new MetricSource(name, attributes);
    }
}
