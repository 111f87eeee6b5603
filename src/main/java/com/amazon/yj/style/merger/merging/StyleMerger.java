/*
 * Contract for converting the value of one style property. The conversion is given the previous
 * value, the inherited and parent computed styles, render settings, the document model and the
 * writing mode.
 */
package com.amazon.yj.style.merger.merging;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;

import java.util.List;

public interface StyleMerger
{
    /**
     * Single-value form. Like the list form, it declares CheckedLoggingException, which callers
     * must handle or pass on.
     */
    PropertyValue2 convertValue(PropertyKey key,
            PropertyValue2 value,
            PropertyValue2 previousValue,
            ComputedStyle inheritedStyle,
            ComputedStyle parentStyle,
            RenderConfig renderConfig,
            DocumentModel documentModel,
            WritingMode writingMode) throws CheckedLoggingException;

    /**
     * List form of convertValue: it takes the values and the previous values for one key as lists.
     */
    List<PropertyValue2> convertValues(PropertyKey key,
            List<PropertyValue2> values,
            List<PropertyValue2> previousValues,
            ComputedStyle inheritedStyle,
            ComputedStyle parentStyle,
            RenderConfig renderConfig,
            DocumentModel documentModel,
            WritingMode writingMode) throws CheckedLoggingException;
}
