/*
 * Merges a measure of nested containers with SpacingMerger.combineValues after an unconditional
 * call to SpacingMerger.mergeValues. Unlike the other measure rules, this one has no unit check,
 * no logging and no use of the render configuration. convertValues pairs list entries by index and
 * returns null when the lengths differ.
 */
package com.amazon.yj.style.merger.rules;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.style.merger.merging.StyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.key.ValueWithUnit;
import com.amazon.yj.style.merger.shorthand.SpacingMerger;

import java.util.ArrayList;
import java.util.List;

public class YJRelativeRuleMerger implements StyleMerger {

    @Override
    public PropertyValue2 convertValue(final PropertyKey key, final PropertyValue2 outerPropertyValue,
            final PropertyValue2 innerPropertyValue, final ComputedStyle outerContainerStyle,
            final ComputedStyle innerContainerStyle, final RenderConfig renderConfig,
            final DocumentModel documentModel, final WritingMode writingMode) throws CheckedLoggingException {

        // Both values are read as measures without checking their type.
        double outerValue = outerPropertyValue.getMeasure().getValue();
        double innerValue = innerPropertyValue.getMeasure().getValue();
        UnitType outerUnitType = outerPropertyValue.getMeasure().getUnit();
        UnitType innerUnitType = innerPropertyValue.getMeasure().getUnit();
        ValueWithUnit outerContainerStyleValue = new ValueWithUnit(outerValue, outerUnitType);
        ValueWithUnit innerContainerStyleValue = new ValueWithUnit(innerValue, innerUnitType);
        // Called even when both units match. Its return value is unused, and the following step
        // reads only the two ValueWithUnit objects.
        SpacingMerger.mergeValues(key, outerContainerStyleValue, innerContainerStyleValue,
                outerContainerStyle, innerContainerStyle);

        // merging
        double mergedVal = SpacingMerger.combineValues(outerContainerStyleValue, innerContainerStyleValue);
        // The merged number is always wrapped in the inner value's unit, whatever unit the outer
        // value had.
        return documentModel.getValueFactory().createMeasure(mergedVal, innerContainerStyleValue.getUnit());
    }

    @Override
    public List<PropertyValue2> convertValues(final PropertyKey key,
            final List<PropertyValue2> outerPropertyValues, final List<PropertyValue2> innerPropertyValues,
            final ComputedStyle outerContainerStyle, final ComputedStyle innerContainerStyle,
            final RenderConfig renderConfig, final DocumentModel documentModel,
            final WritingMode writingMode) throws CheckedLoggingException {
        List<PropertyValue2> mergedPropertyValues = new ArrayList<>();
        // Entries are paired by index, so lists of different lengths cannot be merged and give
        // null. For example, outer [1, 2] with inner [3] returns null, while two empty lists
        // return an empty list.
        if (outerPropertyValues.size() != innerPropertyValues.size()) {
            return null;
        }
        for (int i = 0; i < outerPropertyValues.size(); i++) {
            PropertyValue2 mergedPropertyValue = convertValue(key, outerPropertyValues.get(i),
                    innerPropertyValues.get(i), outerContainerStyle, innerContainerStyle, renderConfig,
                    documentModel, writingMode);
            mergedPropertyValues.add(mergedPropertyValue);
        }
        return mergedPropertyValues;
    }
}
