package com.amazon.yj.validator;

import com.amazon.document.model.value.PropertyValue2;

/**
 * Decides whether a value of one style property is allowed.
 */
public interface StyleFilter {
    /**
     * True when the given value may be used for the property this filter checks.
     */
    boolean isIncluded(PropertyValue2 value);
}
