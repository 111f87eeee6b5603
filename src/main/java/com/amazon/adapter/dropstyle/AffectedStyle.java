/*
 * Holds one style or attribute change on an element: its name, the value found in the input, the
 * value that replaced it and the mapping entry it came from. Equality and hashing ignore letter
 * case and the source, so a HashSet of these keeps only the first of two entries that differ only
 * in those.
 */
package com.amazon.adapter.dropstyle;

import java.util.Locale;

import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AffectedStyle {

    private final String name;
    private final String actualValue;
    private final String replacedValue;
    private final ElementStyle source;

    public AffectedStyle(String name, String actualValue, String replacedValue, ElementStyle source) {
        this.name = name;
        this.actualValue = actualValue;
        this.replacedValue = replacedValue;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getActualValue() {
        return actualValue;
    }

    public String getReplacedValue() {
        return replacedValue;
    }

    public ElementStyle getSource() {
        return source;
    }

    public String getDescription() {
        return source.toString();
    }

    /**
     * Lowercasing with a fixed English locale keeps the hash in step with the case-insensitive
     * equals, so MARGIN-TOP=0 and margin-top=0 fall in the same bucket; null fields are skipped
     * rather than appended.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCode = new HashCodeBuilder();
        if (name != null) {
            hashCode.append(name.toLowerCase(Locale.ENGLISH));
        }
        if (actualValue != null) {
            hashCode.append(actualValue.toLowerCase(Locale.ENGLISH));
        }
        if (replacedValue != null) {
            hashCode.append(replacedValue.toLowerCase(Locale.ENGLISH));
        }
        return hashCode.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        AffectedStyle other = (AffectedStyle)obj;
        if(!valuesEqual(getName(), other.getName())) {
            return false;
        }
        if (!valuesEqual(getActualValue(), other.getActualValue())) {
            return false;
        }
        if (!valuesEqual(getReplacedValue(), other.getReplacedValue())) {
            return false;
        }
        return true;
    }

    /**
     * Two nulls are equal, and a null against a non-null is unequal either way round, because
     * equalsIgnoreCase returns false for a null argument.
     */
    private boolean valuesEqual(String value1, String value2) {
        if (value1 == null && value2 == null) {
            return true;
        }
        if (value1 != null) {
            return value1.equalsIgnoreCase(value2);
        }
        return false;
    }
}
