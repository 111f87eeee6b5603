/*
 * Adds two measures that belong to the same container. The inherited convertValue still handles
 * the units, while this subclass first insists that both computed styles are equal and then simply
 * sums the raw numbers.
 */
package com.amazon.yj.style.merger.rules;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.ValueWithUnit;

import org.apache.commons.lang3.Validate;

public class YJCumulativeInSameContainerRuleMerger extends YJCumulativeRuleMerger {

    @Override
    protected void checkComputedStyles(final ComputedStyle outerComputedStyle,
            final ComputedStyle innerComputedStyle) {
        // Validate throws IllegalArgumentException when the styles differ, so the merge stops
        // before any unit handling.
        Validate.isTrue(outerComputedStyle.equals(innerComputedStyle),
                "both the computed styles should be equal as they are of the same container");

    }

    @Override
    protected double mergeValues(final PropertyKey key, final ComputedStyle outerContainerStyle,
            final ComputedStyle innerContainerStyle, final ValueWithUnit outerValue,
            final ValueWithUnit innerValue) throws CheckedLoggingException {
        // The key and styles are ignored here. For example, 2 and 3 give 5, and the base
        // convertValue then attaches the inner unit.
        return outerValue.getValue() + innerValue.getValue();
    }
}
