package com.amazon.coral.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a {@link MetricSource} from a name and attributes. */
public class MetricSourceBuilder {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    /**
     * A null name is rejected only when build() runs.
     */
    public MetricSourceBuilder(String name) {
        this.name = name;
    }

    /** Adds an attribute. */
    public MetricSourceBuilder addAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    /** Returns the source. */
    public MetricSource build() {
        // Each build copies the attributes, so the builder stays usable afterwards.
        return new MetricSource(name, attributes);
    }
}
