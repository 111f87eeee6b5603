/*
 * Gives read access to an amount and its unit; getValue defaults to the amount.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.UnitType;

public interface MeasureValue {
    public double getAmount();

    public UnitType getUnit();

    default double getValue() {
        return getAmount();
    }
}
