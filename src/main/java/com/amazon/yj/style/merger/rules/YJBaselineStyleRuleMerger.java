/*
 * Merges the baseline-style property of a nested container with that of its enclosing one. For
 * single values the inner value wins, except when the inner value is "normal" and the outer value
 * is not, in which case the outer value is kept. List values are not supported and only produce a
 * log entry.
 */
package com.amazon.yj.style.merger.rules;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogUtil;
import com.amazon.yj.style.merger.merging.StyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.reflow.layout.DocumentModel;

import java.util.List;

public class YJBaselineStyleRuleMerger implements StyleMerger {
    private static final String NORMAL = "normal";

    /**
     * Logging an invalid key or a non-string value type does not stop the method; it still goes on
     * to read both values as strings below.
     */
    @Override
    public PropertyValue2 convertValue(final PropertyKey key, final PropertyValue2 outerPropertyValue,
            final PropertyValue2 innerPropertyValue, final ComputedStyle newOuterStyle,
            final ComputedStyle newInnerStyle, final RenderConfig renderConfig,
            final DocumentModel documentModel, final WritingMode writingMode) throws CheckedLoggingException {
        // do some basic validation if both are string
        if (key != PropertyKey.BASELINE_STYLE
                || outerPropertyValue.getType() != ValueType.VALUE_TYPE_STRING
                || innerPropertyValue.getType() != ValueType.VALUE_TYPE_STRING) {
            LogUtil.log(MessageCode.YJ_STYLE_MERGER_INVALID_BASELINE_STYLE);
        }

        String outerBaseStyle = outerPropertyValue.getString();
        String innerBaseStyle = innerPropertyValue.getString();
        // The comparison is exact and case-sensitive. For example, a non-normal outer value with
        // an inner "normal" returns the outer value. An outer "normal" with any inner value
        // returns the inner one, and two different non-normal values also return the inner one.
        if (!outerBaseStyle.equals(NORMAL) && innerBaseStyle.equals(NORMAL)) {
            // an inner baseline-style:normal keeps the outer non-normal baseline-style
            return outerPropertyValue;
        }
        // override with the inner baseline-style
        return innerPropertyValue;
    }

    /**
     * This method always logs and returns null, so a caller merging value lists for this property
     * receives no merged list.
     */
    @Override
    public List<PropertyValue2> convertValues(final PropertyKey key,
            final List<PropertyValue2> outerPropertyValues, final List<PropertyValue2> innerPropertyValues,
            final ComputedStyle newOuterStyle, final ComputedStyle newInnerStyle, final RenderConfig renderConfig,
            final DocumentModel documentModel, final WritingMode writingMode) throws CheckedLoggingException {
        // baseline style does not support merging propertyList
        LogUtil.log(MessageCode.YJ_STYLE_MERGER_INVALID_BASELINE_STYLE);
        return null;
    }
}
