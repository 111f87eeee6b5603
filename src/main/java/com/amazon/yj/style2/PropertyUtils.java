/*
 * Reads single typed values out of property maps, returning a default instead of failing when a
 * value is absent or of another type. The three source-specific string getters differ only in
 * which map they pass on: a view source's descriptor, a document's metadata, or its properties.
 */
package com.amazon.yj.style2;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import org.apache.commons.lang3.Validate;

/**
 * A utility class for property related operations. 
 *
 */
public class PropertyUtils {
    
    public static PropertyKey toPropertyKey(String key) {
        // Throws NullPointerException for null and IllegalArgumentException for an empty or
        // whitespace-only string before any lookup runs.
        Validate.notBlank(key, "Property key string cannot be blank.");
        return PropertyKey.getPropertyKey(key);
    }
    
    public static String getStringValue(ViewSource source, PropertyKey key) {
        return getStringValueFromProperties(source.getDescriptor(), key);
    }

    public static String getStringValueFromStyle(DocumentModel doc, PropertyKey key) {
        return getStringValueFromProperties(doc.getMetadata(), key);
    }

    public static String getStringValueFromComputedStyle(DocumentModel doc, PropertyKey key) {
        return getStringValueFromProperties(doc.getProperties(), key);
    }

    public static String getStringValueFromProperties(PropertyMap properties, PropertyKey key) {
        PropertyValue2 property = properties.getProperty(key);
        return getStringValueOf(property);
    }
    
    public static String getStringValueOf(PropertyValue2 pv) {
        // A missing value and a value of non-string type both yield an empty string, so callers
        // cannot tell them apart.
        return pv != null && ValueType.VALUE_TYPE_STRING.equals(pv.getType()) ? pv.getString() : "";
    }

    public static MeasureValue getMeasureValue(PropertyMap properties, PropertyKey key) {
        PropertyValue2 property = properties.getProperty(key);
        // Unlike the string getter, this signals absence or a type mismatch with null.
        return property != null && ValueType.VALUE_TYPE_MEASURE.equals(property.getType()) ? property.getMeasure()
                : null;
    }
    
}
