package com.amazon.book.factory;

import com.amazon.book.core.condition.ConditionSection;
import com.amazon.book.core.graphics.path.Path;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.book.core.value.PropertyValue;

import java.util.List;

/**
 * Wraps plain Java values, items, sections and paths in PropertyValue objects.
 */
public interface ValueFactory {

    PropertyValue createStringValue(String aValue);

    PropertyValue createLongValue(long aValue);

    PropertyValue createDoubleValue(double aValue);

    PropertyValue createBooleanValue(boolean aValue);

    PropertyValue createValueFromItem(ContentItem aItem);

    /**
     * Compare with createNullValue, which is a separate factory method, so the empty value and the
     * null value need not be the same thing.
     */
    PropertyValue createEmptyValue();

    PropertyValue createSectionValue(ConditionSection aSection);

    PropertyValue createBinaryValue(byte[] aValue);

    PropertyValue createDocumentValue(Path aDocument);

    PropertyValue createListValue(List<PropertyValue> aValue);

    /**
     * The unit stays with the number, so the same number in two units gives two different values.
     */
    PropertyValue createLongValueWithUnit(long aValue, UnitType aUnit);

    PropertyValue createDoubleValueWithUnit(double aValue, UnitType aUnit);

    /**
     * Builds a property map for the given writing mode, tied to the named reference feature and
     * marked as declared or not.
     */
    PropertyMap createValueLookup(WritingMode aMode, String aReferenceFeatureName, boolean aIsDeclared);

    /**
     * Creates and returns a property value that represents a null value.
     */
    PropertyValue createNullValue();
}
