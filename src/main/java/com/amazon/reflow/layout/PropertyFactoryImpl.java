/*
 * Wraps plain Java values, references, lists, paths, conditions and byte arrays in PropertyValue2
 * objects, and builds the default layout map that BookDocument caches as its current properties.
 * createValueLookup fills a new PropertyMapImpl with the writing mode, a line height in em, the
 * TextDefaults font and color values, zero-percent margin and indent, and the language. The class
 * holds no state, so one instance can serve a whole document.
 */
package com.amazon.reflow.layout;

import com.amazon.reflow.layout.condition.Condition;
import com.amazon.reflow.layout.condition.ExpressionSection;
import com.amazon.book.factory.ValueFactory;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.BlobValue;
import com.amazon.document.model.value.BooleanValue;
import com.amazon.document.model.value.CompositeValue;
import com.amazon.document.model.value.ConditionValue;
import com.amazon.document.model.value.DecimalValue;
import com.amazon.document.model.value.IntValue;
import com.amazon.document.model.value.KvgPathValue;
import com.amazon.document.model.value.ListPropertyValue;
import com.amazon.document.model.value.Measure;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.ReferencePropertyValue;
import com.amazon.document.model.value.StringPropertyValue;

import lombok.NonNull;

import java.util.List;

/**
 * Stateless: each call builds new value objects from its arguments alone.
 */
public final class PropertyFactoryImpl implements ValueFactory {

    @Override
    public PropertyValue2 createStringValue(@NonNull String aValue) {
        return new StringPropertyValue(aValue);
    }

    @Override
    public PropertyValue2 createLongValue(long aValue) {
        return new IntValue(aValue);
    }

    @Override
    public PropertyValue2 createDoubleValue(double aValue) {
        return new DecimalValue(aValue);
    }

    @Override
    public PropertyValue2 createDoubleValueWithUnit(double aValue, @NonNull UnitType aUnit) {
        return new Measure(aValue, aUnit);
    }

    @Override
    public PropertyValue2 createLongValueWithUnit(long aValue, @NonNull UnitType aUnit) {
        // Shares the Measure type with the double overload, so both unit-bearing factories produce
        // the same kind of value.
        return new Measure(aValue, aUnit);
    }

    @Override
    public PropertyValue2 createBooleanValue(boolean aValue) {
        return new BooleanValue(aValue);
    }

    @Override
    public PropertyValue2 createEmptyValue() {
        // Each call gets its own new, empty map inside the CompositeValue, so filling one empty
        // value never affects another.
        return new CompositeValue(new PropertyMapImpl());
    }

    @Override
    public PropertyValue2 createValueFromItem(@NonNull ContentItem aReferredObject) {
        return new ReferencePropertyValue(aReferredObject);
    }

    @Override
    public PropertyValue2 createListValue(@NonNull List<PropertyValue2> aValues) {
        return new ListPropertyValue(aValues);
    }

    @Override
    public PropertyValue2 createDocumentValue(@NonNull Path2 aKVGPath) {
        return new KvgPathValue(aKVGPath);
    }

    @Override
    public PropertyValue2 createConditionValue(@NonNull Condition aCondition) {
        return new ConditionValue(aCondition);
    }

    @Override
    public PropertyValue2 createNullValue() {
        // The "null" value is a real object, a ConditionValue around a new ExpressionSection, not
        // a Java null.
        return new ConditionValue(new ExpressionSection());
    }

    @Override
    public PropertyValue2 createBinaryValue(@NonNull byte[] byteArray) {
        return new BlobValue(byteArray);
    }

    @Override
    public PropertyMap createValueLookup(final WritingMode aWritingMode, final String aLanguage, final boolean aCompact) {
        final PropertyMap returnVal = new PropertyMapImpl();

        // Stored as a string. BookDocument.needsRefresh parses it back with
        // getWritingModeFromString to detect writing-mode changes.
        returnVal.setProperty(PropertyKey.WRITING_MODE, createStringValue(aWritingMode.getWritingModeString()));


        final double lineHeight;
        // In compact mode the line height comes from an empty language and ignores aLanguage.
        // Otherwise it follows aLanguage through TextDefaults.lineHeightFor.
        if (aCompact) {
            lineHeight = TextDefaults.lineHeightFor("");
        } else {
            lineHeight = TextDefaults.lineHeightFor(aLanguage);
        }
        // Stored in em, so the spacing scales with whatever font size applies.
        final PropertyValue2 lineHeightProperty = createDoubleValueWithUnit(lineHeight, UnitType.UNIT_EM);
        returnVal.setProperty(PropertyKey.LINE_HEIGHT, lineHeightProperty);

        returnVal.setProperty(PropertyKey.FONT_SIZE, createDoubleValue(TextDefaults.DEFAULT_FONT_SIZE));
        returnVal.setProperty(PropertyKey.FONT_FAMILY, createStringValue(TextDefaults.DEFAULT_FONT_FAMILY));
        returnVal.setProperty(PropertyKey.FONT_WEIGHT, createStringValue(TextDefaults.DEFAULT_FONT_WEIGHT));
        returnVal.setProperty(PropertyKey.FONT_STYLE, createStringValue(TextDefaults.DEFAULT_FONT_STYLE));

        returnVal.setProperty(PropertyKey.TEXT_COLOR, createLongValue(TextDefaults.DEFAULT_TEXT_COLOR));
        returnVal.setProperty(PropertyKey.FILL_COLOR, createLongValue(TextDefaults.DEFAULT_FILL_COLOR));
        // The text background reuses the fill color default, so both start equal.
        returnVal.setProperty(PropertyKey.TEXT_BACKGROUND_COLOR, createLongValue(TextDefaults.DEFAULT_FILL_COLOR));

        // Margin and indent both start at zero percent.
        returnVal.setProperty(PropertyKey.MARGIN, createDoubleValueWithUnit(0, UnitType.UNIT_PERCENT));
        returnVal.setProperty(PropertyKey.TEXT_INDENT, createDoubleValueWithUnit(0, UnitType.UNIT_PERCENT));

        // The language is stored exactly as passed. BookDocument.needsRefresh reads this entry
        // back and compares it with the metadata language, so changing the value here would force
        // a rebuild on every call.
        returnVal.setProperty(PropertyKey.LANGUAGE, createStringValue(aLanguage));

        return returnVal;
    }
}
