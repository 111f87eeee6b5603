package com.amazon.adapter.render;

import com.amazon.document.model.enums.ValueType;

/**
 * Css property which contains the name, value and the unit for the property.
 *
 */
public class StyleProperty {

    private final String name;
    private final String value;
    private final ValueType unit;

    /**
     * Constructor.
     *
     * @param name The css property name
     * @param value The value of the property in String format
     * @param unit The unit of the property.
     */
    public StyleProperty(String name, String value, ValueType unit) {
        this.name = name;
        this.value = value;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public ValueType getUnit() {
        return unit;
    }

    /**
     * Checks if this instance of StyleProperty is same as that of another instance.
     *
     * @param other The other instance of the StyleProperty.
     * @return True if there is a match in the name, value and the unit. False otherwise.
     */
    public boolean isSameAs(StyleProperty other) {
        if (other == null) {
            return false;
        }
        if (!this.getName().equals(other.getName())) {
            return false;
        }
        if (!this.getValue().equals(other.getValue())) {
            return false;
        }
        // The unit is compared by identity, so the units must be the same instance.
        if (this.getUnit() != other.getUnit()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives the same name:value:unit format that StylePropertyUtils writes, minus the trailing
        // semicolon.
        return name + ":" + value + ":" + unit.getName();
    }

}
