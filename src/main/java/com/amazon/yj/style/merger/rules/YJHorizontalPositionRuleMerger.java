/*
 * Merges the clear property of nested containers. A missing or "none" side yields to the other
 * side, equal values are kept, and two different values become "both". convertValues applies the
 * same rule to lists paired by index.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Merge rule for horizontal position, ex: left, right.
 */
public class YJHorizontalPositionRuleMerger implements StyleMerger {

    @Override
    public PropertyValue2 convertValue(final PropertyKey key, final PropertyValue2 outerPropertyValue,
            final PropertyValue2 innerPropertyValue, final ComputedStyle newOuterStyle,
            final ComputedStyle newInnerStyle, final RenderConfig renderConfig,
            final DocumentModel documentModel, final WritingMode writingMode) throws CheckedLoggingException {
        // Only PropertyKey.CLEAR is accepted, and at least one of the two values must be present;
        // Validate throws IllegalArgumentException otherwise.
        Validate.isTrue(PropertyKey.CLEAR.compareTo(key) == 0,
                key.getName() + " is not supported for this rule");
        Validate.isTrue(outerPropertyValue != null || innerPropertyValue != null);
        boolean outerHasNoPosition = (outerPropertyValue == null || "none".equals(outerPropertyValue.getString())) ? true : false;
        boolean innerHasNoPosition = (innerPropertyValue == null || "none".equals(innerPropertyValue.getString())) ? true : false;
        PropertyValue2 mergedPropertyValue = null;
        // The outer side yields only when an inner value exists. With an outer "none" and a null
        // inner value, the next branch returns the outer "none".
        if (outerHasNoPosition && innerPropertyValue != null) {
            mergedPropertyValue = innerPropertyValue;
        } else if (innerHasNoPosition || innerPropertyValue.getString().equals(outerPropertyValue.getString())) {
            // Reached when the inner side is absent or "none", or when both strings match. For
            // example, outer "left" with inner "none" keeps "left", and outer "left" with inner
            // "left" keeps the outer object.
            mergedPropertyValue = outerPropertyValue;
        } else {
            /*
            * Outer and inner positions differ, so both sides are cleared
            */
            mergedPropertyValue = documentModel.getValueFactory().createString("both");
        }
        // An outer "left" with an inner "right" reaches this point as a newly created "both" value
        // from the document's value factory.
        return mergedPropertyValue;
    }

    @Override
    public List<PropertyValue2> convertValues(final PropertyKey key,
            final List<PropertyValue2> outerPropertyValues, final List<PropertyValue2> innerPropertyValues,
            final ComputedStyle newOuterStyle, final ComputedStyle newInnerStyle,
            final RenderConfig renderConfig, final DocumentModel documentModel,
            final WritingMode writingMode) throws CheckedLoggingException {
        List<PropertyValue2> mergedPropertyValues = new ArrayList<>();
        // Lists of different lengths return null. Otherwise each index pair goes through
        // convertValue, so a pair with both entries null fails validation.
        if (outerPropertyValues.size() != innerPropertyValues.size()) {
            return null;
        }
        for (int i = 0; i < outerPropertyValues.size(); i++) {
            PropertyValue2 mergedPropertyValue = convertValue(key, outerPropertyValues.get(i),
                    innerPropertyValues.get(i), newOuterStyle, newInnerStyle, renderConfig,
                    documentModel, writingMode);
            mergedPropertyValues.add(mergedPropertyValue);
        }
        return mergedPropertyValues;
    }
}
