package com.amazon.coral.metrics;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The group that measures belong to: a name and attributes that tell groups of one name apart.
 * Sources are equal when their name and attributes are, and sort by name, then attributes.
 */
public final class MetricSource implements Comparable<MetricSource> {
    private final String name;
    private final SortedMap<String, String> attributes;

    public MetricSource(String name, Map<String, String> attributes) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        this.name = name;
        // Copied into a sorted map, so the caller's later changes don't show; a null map or a null
        // key throws NullPointerException.
        this.attributes = Collections.unmodifiableSortedMap(new TreeMap<>(attributes));
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public int compareTo(MetricSource other) {
        int byName = name.compareTo(other.name);
        // Ties on name fall to the text of the sorted attributes: {a=1} sorts before {b=0}.
        return byName != 0 ? byName : attributes.toString().compareTo(other.attributes.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetricSource && name.equals(((MetricSource) o).name)
                && attributes.equals(((MetricSource) o).attributes);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + attributes.hashCode();
    }

    @Override
    public String toString() {
        // A source named "Parse" with attribute file=a prints as Parse{file=a}.
        return attributes.isEmpty() ? name : name + attributes;
    }
}
