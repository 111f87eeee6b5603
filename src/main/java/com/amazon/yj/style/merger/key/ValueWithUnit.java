/*
 * A mutable pair of a numeric amount and its UnitType. The setters change it in place, so every
 * holder of a shared instance sees the change.
 */
package com.amazon.yj.style.merger.key;

import com.amazon.document.model.enums.UnitType;

public class ValueWithUnit
{
    public ValueWithUnit(double value, UnitType unit)
    {
        this.value = value;
        this.unit = unit;
    }

    public double getValue()
    {
        return value;
    }

    public UnitType getUnit()
    {
        return unit;
    }

    public void setValue(double d) {
        this.value = d;
    }

    public void setUnit(UnitType u) {
        this.unit = u;
    }

    private double value;
    private UnitType unit;
}
