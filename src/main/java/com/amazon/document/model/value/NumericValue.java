/*
 * Base for numeric property values, each of which reports its NumberKind.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.NumberKind;

public abstract class NumericValue extends AbstractPropertyValue {
    public abstract NumberKind getNumberType();
}
