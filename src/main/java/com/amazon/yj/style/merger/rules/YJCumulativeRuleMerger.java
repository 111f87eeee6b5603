/*
 * Merges a property of nested containers by accumulating the outer and inner measures, or, for
 * string lists, by taking their union. convertValue first runs the checkComputedStyles hook, which
 * is empty here. It then resolves a unit mismatch, hands both values to the overridable
 * mergeValues hook and wraps the result in the inner value's unit. convertValues pairs list
 * entries by index and runs convertValue on each pair.
 */
package com.amazon.yj.style.merger.rules;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.math.UnitResolver;
import com.amazon.yj.style.merger.merging.StyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.key.ValueWithUnit;
import com.amazon.yj.style.merger.shorthand.SpacingMerger;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges measures of nested containers by accumulating them; string values are combined
 * without duplicates.
 */
public class YJCumulativeRuleMerger implements StyleMerger {

    @Override
    public PropertyValue2 convertValue(final PropertyKey key, final PropertyValue2 outerPropertyValue,
            final PropertyValue2 innerPropertyValue, final ComputedStyle outerContainerStyle,
            final ComputedStyle innerContainerStyle, final RenderConfig renderConfig,
            final DocumentModel documentModel, final WritingMode writingMode) throws CheckedLoggingException {
        // Subclasses may reject the pair of styles here; this base version accepts any pair.
        checkComputedStyles(outerContainerStyle, innerContainerStyle);
        double outerValue = outerPropertyValue.getMeasure().getValue();
        double innerValue = innerPropertyValue.getMeasure().getValue();
        UnitType outerUnitType = outerPropertyValue.getMeasure().getUnit();
        UnitType innerUnitType = innerPropertyValue.getMeasure().getUnit();
        ValueWithUnit outerContainerStyleValue = new ValueWithUnit(outerValue, outerUnitType);
        ValueWithUnit innerContainerStyleValue = new ValueWithUnit(innerValue, innerUnitType);
        // When the units differ, one of three paths is taken. In the last path the mismatch is
        // only logged, and the raw numbers are merged as they are, still in different units.
        if (outerUnitType != innerUnitType) {
            if (renderConfig.isCyborgEnabled()) {
                // The return value of SpacingMerger.mergeValues is discarded; the merge below
                // reads only the two ValueWithUnit objects.
                SpacingMerger.mergeValues(key, outerContainerStyleValue, innerContainerStyleValue,
                        outerContainerStyle, innerContainerStyle);
            } else if (LogicalPropertyMapper.isInSet(LogicalPropertySets.INLINE_SPACING, key, writingMode, Direction.LEFT_TO_RIGHT)) {
                // Reached only without cyborg rendering and when the key belongs to the inline
                // spacing set, which is checked with a fixed left-to-right direction. The
                // document's default line size is passed as an extra argument.
                SpacingMerger.mergeValues(key, outerContainerStyleValue, innerContainerStyleValue,
                        outerContainerStyle, innerContainerStyle,
                        UnitResolver.getDefaultLineSize(documentModel.getDirectionWritingMode()).doubleValue());
            } else {
                LogUtil.log(MessageCode.YJSTYLE_MERGER_MISMATCH_UNIT, outerUnitType.getName(),
                        innerUnitType.getName());
            }
        }
        // merge
        double mergedValue = mergeValues(key, outerContainerStyle,
                innerContainerStyle, outerContainerStyleValue, innerContainerStyleValue);
        // The result always takes the inner value's unit, whatever unit the outer value had.
        return documentModel.getValueFactory().createMeasure(mergedValue, innerContainerStyleValue.getUnit());
    }

    protected void checkComputedStyles(final ComputedStyle outerComputedStyle,
            final ComputedStyle innerComputedStyle) {
    }

    /**
     * The default accumulation delegates to SpacingMerger.addValues. Subclasses override this
     * method to change only the arithmetic, while keeping the unit handling in convertValue.
     */
    protected double mergeValues(final PropertyKey key, final ComputedStyle outerContainerStyle,
            final ComputedStyle innerContainerStyle, final ValueWithUnit outerContainerStyleValue,
            final ValueWithUnit innerContainerStyleValue) throws CheckedLoggingException {
        return SpacingMerger.addValues(key, outerContainerStyleValue, innerContainerStyleValue,
                outerContainerStyle, innerContainerStyle);
    }

    @Override
    public List<PropertyValue2> convertValues(final PropertyKey key,
            final List<PropertyValue2> outerPropertyValues, final List<PropertyValue2> innerPropertyValues,
            final ComputedStyle outerContainerStyle, final ComputedStyle innerContainerStyle,
            final RenderConfig renderConfig, final DocumentModel documentModel,
            final WritingMode writingMode) throws CheckedLoggingException {
        List<PropertyValue2> mergedPropertyValues = new ArrayList<>();
        // The type of the first outer entry decides the branch for the whole list, so the outer
        // list must not be empty. Value types other than measure and string fall through and yield
        // an empty list.
        ValueType propertyType = outerPropertyValues.get(0).getType();
        if (propertyType == ValueType.VALUE_TYPE_MEASURE) {
            // Measure lists must be the same length because entries are paired by index; otherwise
            // null is returned.
            if (outerPropertyValues.size() != innerPropertyValues.size()) {
                return null;
            }
            for (int i = 0; i < outerPropertyValues.size(); i++) {
                PropertyValue2 mergedPropertyValue = convertValue(key, outerPropertyValues.get(i),
                        innerPropertyValues.get(i), outerContainerStyle, innerContainerStyle, renderConfig,
                        documentModel, writingMode);
                mergedPropertyValues.add(mergedPropertyValue);
            }
        } else if (propertyType == ValueType.VALUE_TYPE_STRING) {
            // no merging for string properties, just combine them
            // for repeating properties, we need to consider dupes
            List<PropertyValue2> combinedPropertyValues = new ArrayList<PropertyValue2>() {
                {
                    addAll(outerPropertyValues);
                    addAll(innerPropertyValues);
                }
            };
            // Entries are keyed by toString, so for duplicates the first one is kept, with outer
            // entries before inner. For example, outer [a, b] and inner [b, c] give a, b and c,
            // with b taken from outer. The result order follows HashMap iteration, not input
            // order.
            Map<String, PropertyValue2> mergedPropertyValueMap = new HashMap<>();
            combinedPropertyValues.forEach(p -> mergedPropertyValueMap.putIfAbsent(p.toString(), p));
            return new ArrayList<>(mergedPropertyValueMap.values());

        }
        return mergedPropertyValues;
    }
}
