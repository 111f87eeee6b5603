/*
 * Merges a measure of nested containers by keeping the value that SpacingMerger.mergeMargins
 * selects. convertValue reconciles differing units only when cyborg rendering is enabled, then
 * asks mergeMargins for the winning number. It returns the original outer or inner value when that
 * number matches one of them. The five fields are fixed at construction and are only forwarded to
 * mergeMargins on each call. convertValues pairs list entries by index.
 */
package com.amazon.yj.style.merger.rules;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.style.merger.merging.StyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.key.ValueWithUnit;
import com.amazon.yj.style.merger.shorthand.SpacingMerger;

import java.util.ArrayList;
import java.util.List;

public class YJOverrideMaximumRuleMerger implements StyleMerger {
    /**
     * Forwarded unchanged to mergeMargins together with strictMode; their effect is decided inside
     * that method.
     */
    private final boolean ignoreOrder;
    private final boolean strictMode;
    /**
     * These three fields are null when the object is built with the no-argument constructor, and
     * they are passed to mergeMargins as they are.
     */
    private final Container2 comparator;
    private final DocumentModel context;
    private final StyleCacheManager resolver;

    /**
     * The defaults are ignoreOrder true, strictMode false, and no comparator, context or resolver.
     */
    public YJOverrideMaximumRuleMerger() {
        this.ignoreOrder = true;
        this.strictMode = false;
        comparator = null;
        context = null;
        resolver = null;
    }

    public YJOverrideMaximumRuleMerger(final boolean ignoreOrder, final boolean strictMode, final Container2 comparator,
            final DocumentModel context, final StyleCacheManager resolver) {
        this.ignoreOrder = ignoreOrder;
        this.strictMode = strictMode;
        this.comparator = comparator;
        this.context = context;
        this.resolver = resolver;
    }

    @Override
    public PropertyValue2 convertValue(final PropertyKey key, final PropertyValue2 outerPropertyValue,
            final PropertyValue2 innerPropertyValue, final ComputedStyle outerContainerStyle,
            final ComputedStyle innerContainerStyle, final RenderConfig renderConfig,
            final DocumentModel documentModel, final WritingMode writingMode) throws CheckedLoggingException {
        double outerValue = outerPropertyValue.getMeasure().getValue();
        double innerValue = innerPropertyValue.getMeasure().getValue();
        UnitType outerUnitType = outerPropertyValue.getMeasure().getUnit();
        UnitType innerUnitType = innerPropertyValue.getMeasure().getUnit();
        ValueWithUnit outerContainerStyleValue = new ValueWithUnit(outerValue, outerUnitType);
        ValueWithUnit innerContainerStyleValue = new ValueWithUnit(innerValue, innerUnitType);
        // Without cyborg rendering, mismatched units are only logged, and the raw numbers go to
        // mergeMargins as they are.
        if (outerUnitType.compareTo(innerUnitType) != 0) {
            if (renderConfig.isCyborgEnabled()) {
                // The return value of SpacingMerger.mergeValues is discarded; the later steps use
                // only the two ValueWithUnit objects.
                SpacingMerger.mergeValues(key, outerContainerStyleValue, innerContainerStyleValue,
                        outerContainerStyle, innerContainerStyle);
            } else {
                LogUtil.log(MessageCode.YJSTYLE_MERGER_MISMATCH_UNIT, outerUnitType.getName(),
                        innerUnitType.getName());
            }
        }
        // merging
        double maxValue = SpacingMerger.mergeMargins(outerContainerStyleValue, innerContainerStyleValue,
                outerContainerStyle, innerContainerStyle, ignoreOrder, strictMode, key, comparator, context, resolver);
        // This is an exact double comparison against the numbers held in the ValueWithUnit objects
        // at this point. On a tie the outer object wins; for example, outer 1em and inner 1em
        // return the outer value unchanged.
        if (maxValue == outerContainerStyleValue.getValue()) {
            return outerPropertyValue;
        } else if (maxValue == innerContainerStyleValue.getValue()) {
            return innerPropertyValue;
        } else {
            // Reached only when the result equals neither side. The new measure takes the inner
            // value's unit, whatever unit the outer value had.
            return documentModel.getValueFactory().createMeasure(maxValue, innerContainerStyleValue.getUnit());
        }
    }

    @Override
    public List<PropertyValue2> convertValues(final PropertyKey key,
            final List<PropertyValue2> outerPropertyValues, final List<PropertyValue2> innerPropertyValues,
            final ComputedStyle outerContainerStyle, final ComputedStyle innerContainerStyle,
            final RenderConfig renderConfig, final DocumentModel documentModel,
            final WritingMode writingMode) throws CheckedLoggingException {
        List<PropertyValue2> mergedPropertyValues = new ArrayList<>();
        // Lists of different lengths give null; lists of equal length are merged index by index,
        // and two empty lists give an empty list.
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
