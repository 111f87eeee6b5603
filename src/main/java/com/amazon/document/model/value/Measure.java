/*
 * Pairs an amount with a required unit as a measure property value, and returns itself as its
 * MeasureValue.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;

import java.math.BigDecimal;

import lombok.NonNull;

public class Measure extends AbstractPropertyValue implements MeasureValue {
    private final double amount;
    /**
     * Never null; the constructor enforces it.
     */
    protected final UnitType unit;

    public Measure(double aAmount, final @NonNull UnitType aUnit) {
        if (aUnit == null) {
            throw new NullPointerException("aUnit is marked non-null but is null");
        }
        amount = aAmount;
        unit = aUnit;
    }

    @Override
    public MeasureValue getMeasure() {
        return this;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public UnitType getUnit() {
        return unit;
    }

    @Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_MEASURE;
    }
    
    @Override
    public String toString() {
        BigDecimal newval=new BigDecimal(String.valueOf(amount));
        // Mode 4 is ROUND_HALF_UP, so an amount of 2.54445 in UNIT_CENTI_METER prints as
        // decimal:2.5445 cm.
        newval=newval.setScale(4, 4);
        return "decimal:" + newval.doubleValue() + " " + unit.getName();
    }
}
