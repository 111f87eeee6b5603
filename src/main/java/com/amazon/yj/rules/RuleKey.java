package com.amazon.yj.rules;

import com.amazon.document.model.enums.PropertyKey;

import java.util.Objects;

/**
 * A style property with one of its values, counted by the table rules to find cells, rows and
 * columns that look alike.
 */
public class RuleKey {
    private final PropertyKey property;
    private final String value;

    public RuleKey(PropertyKey property, String value) {
        this.property = property;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RuleKey)) {
            return false;
        }
        RuleKey key = (RuleKey) other;
        // property is compared with ==, value with Objects.equals, so two null values are equal.
        return property == key.property && Objects.equals(value, key.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys share a hash.
        return Objects.hash(property, value);
    }

    @Override
    public String toString() {
        return property + "=" + value;
    }
}
