/*
 * Declares how raw values become PropertyValue2 objects: strings, longs, doubles and booleans with
 * or without a unit, binary data, lists, content items, conditions and paths, plus separate empty
 * and null values. createValueLookup instead returns a PropertyMap.
 */
package com.amazon.book.factory;

import com.amazon.reflow.layout.condition.Condition;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import java.util.List;

/**
 * Wraps plain Java values, items, sections and paths in PropertyValue2 objects.
 */
public interface ValueFactory {

    PropertyValue2 createStringValue(String aValue);

    PropertyValue2 createLongValue(long aValue);

    PropertyValue2 createDoubleValue(double aValue);

    PropertyValue2 createBooleanValue(boolean aValue);

    PropertyValue2 createValueFromItem(ContentItem aItem);

    PropertyValue2 createEmptyValue();

    PropertyValue2 createConditionValue(Condition aCondition);

    PropertyValue2 createBinaryValue(byte[] aValue);

    PropertyValue2 createDocumentValue(Path2 aDocument);

    PropertyValue2 createListValue(List<PropertyValue2> aValue);

    PropertyValue2 createLongValueWithUnit(long aValue, UnitType aUnit);

    PropertyValue2 createDoubleValueWithUnit(double aValue, UnitType aUnit);

    /**
     * Unlike the other methods, this returns a PropertyMap built from a writing mode, a reference
     * feature name and a declared flag.
     */
    PropertyMap createValueLookup(WritingMode aMode, String aReferenceFeatureName, boolean aIsDeclared);

    /**
     * Creates and returns a property value that represents a null value.
     */
    PropertyValue2 createNullValue();

    /**
     * Alias kept as a default method, so implementations need to supply only createStringValue.
     */
    default PropertyValue2 createString(String aValue) {
        return createStringValue(aValue);
    }

    /**
     * Forwards to createDoubleValueWithUnit, so a measure is always a double carrying a unit.
     */
    default PropertyValue2 createMeasure(double aValue, UnitType aUnit) {
        return createDoubleValueWithUnit(aValue, aUnit);
    }
}
