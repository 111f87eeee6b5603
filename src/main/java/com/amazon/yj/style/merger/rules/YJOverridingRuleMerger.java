/*
 * Resolves a property of nested containers by letting the inner value replace the outer one, for
 * both single values and lists. No style, unit or configuration input is consulted.
 */
package com.amazon.yj.style.merger.rules;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.style.merger.merging.StyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;

import java.util.List;

public class YJOverridingRuleMerger implements StyleMerger {

    @Override
    public PropertyValue2 convertValue(final PropertyKey key, final PropertyValue2 outerPropertyValue,
            final PropertyValue2 innerPropertyValue, final ComputedStyle outerContainerStyle,
            final ComputedStyle innerContainerStyle, final RenderConfig renderConfig,
            final  DocumentModel documentModel, final WritingMode writingMode) throws CheckedLoggingException {
        // The outer value is ignored, and a null inner value is returned as null.
        return innerPropertyValue;
    }

    @Override
    public List<PropertyValue2> convertValues(final PropertyKey key,
            final List<PropertyValue2> outerPropertyValues, final List<PropertyValue2> innerPropertyValues,
            final ComputedStyle outerContainerStyle, final ComputedStyle innerContainerStyle,
            final RenderConfig renderConfig, final DocumentModel documentModel,
            final WritingMode writingMode) throws CheckedLoggingException {
        // Returns the caller's inner list object itself rather than a new list, so later changes
        // to that list are visible in the result.
        return innerPropertyValues;
    }

}
