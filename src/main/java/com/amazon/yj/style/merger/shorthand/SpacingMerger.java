/*
 * Brings spacing values that carry different units to one unit, and adds, scales or collapses
 * pairs of them. mergeValues rewrites two ValueWithUnit objects in place. It picks the target unit
 * from the order in units, turns the other value into pixels using a font-size or width base
 * chosen through MergeReturnTypeResolver, then converts the pixels back. addValues and
 * combineValues reduce two values to one number, and mergeMargins applies margin-collapsing rules.
 * mergeMargins stores its arguments in static fields that collapseMargin and applyAdjustment read,
 * so those helpers only see correct state during a mergeMargins call, and applyAdjustment can
 * rewrite the previous sibling's stylesheet.
 */
package com.amazon.yj.style.merger.shorthand;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RelativeReturn;
import com.amazon.yj.style.merger.key.ValueWithUnit;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.math.UnitResolver;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.style.YjStyleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpacingMerger {

	/**
	 * Preference order for mergeValues: an earlier unit wins. Percent beats point, point beats em,
	 * em beats pixel, and any unit missing here (for example inch) has index -1 and loses.
	 */
	private static List<UnitType> units;

	/**
	 * Tolerance collapseMargin uses when it tests whether the adjacent margin equals the extreme
	 * of the merged pair.
	 */
	private static final double EPSILON = 0.0000001;

	/**
	 * From here to side, these fields are per-call state set by mergeMargins and read by
	 * collapseMargin and applyAdjustment instead of being passed as parameters.
	 */
	private static Container2 element = null;

	private static boolean emRelative = false;

	private static ComputedStyle parentStyle = null;

	private static double firstValue = 0.0;

	private static double secondValue = 0.0;

	private static DocumentModel context = null;
	
	private static StyleCacheManager converter = null;
	
	private static Container2 parentElement = null;
	
	private static PropertyValue2 adjacentValue = null;
	
	/**
	 * The margin opposite the one being merged, e.g. MARGIN_BOTTOM when merging MARGIN_TOP. It is
	 * looked up on the previous sibling.
	 */
	private static PropertyKey side = null;

	static {
		units = new ArrayList<UnitType>();
		units.add(UnitType.UNIT_PERCENT);
		units.add(UnitType.UNIT_POINT);
		units.add(UnitType.UNIT_EM);
		units.add(UnitType.UNIT_PIXEL);
	}

	/**
	 * Converts without style context. Percent is a share of the base, for example 50 with base 600
	 * gives 300. Em multiplies by the base. Points use 1.25 px each, so 12pt gives 15px. Inches go
	 * through the points-per-unit table first. Any other unit is logged and returned unchanged.
	 */
	public static double toPixels(double toPixConValue, UnitType toPixConUnit,
			double toPixConBase) throws CheckedLoggingException {
		switch (toPixConUnit) {
		case UNIT_PERCENT:
			return toPixConValue * toPixConBase / 100.0;
		case UNIT_PIXEL:
			return toPixConValue;
		case UNIT_EM:
			return toPixConBase * toPixConValue;
		case UNIT_POINT:
			return toPixConValue * 1.25;
		case UNIT_INCH:
			return toPixConValue * UnitResolver.POINTS_PER_UNIT.get(toPixConUnit) * 1.25;
		default:
			LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_UNIT,
					new String[] { toPixConUnit.getName() });
			return toPixConValue;
		}
	}

	public static void mergeValues(PropertyKey propKey, ValueWithUnit firstValue,
			ValueWithUnit secondValue, ComputedStyle style, ComputedStyle fontStyle) throws CheckedLoggingException {
		
		// Uses 512.0 as the width reference when no parent style supplies one.
		mergeValues(propKey, firstValue, secondValue, style, fontStyle, 512.0);
	}

	public static void mergeValues(PropertyKey propKey, ValueWithUnit firstValue,
			ValueWithUnit secondValue, ComputedStyle style, ComputedStyle fontStyle, double widthReference) throws CheckedLoggingException {
		
		// An index of -1 means the unit is not in the preference list. Both being -1 is only
		// logged, and the merge carries on.
		int valueOneIndex = units.indexOf(firstValue.getUnit());
		int valueTwoIndex = units.indexOf(secondValue.getUnit());
		if (valueOneIndex == -1 && valueTwoIndex == -1) {
			String mergeUnits = firstValue.getUnit() + " : "
					+ secondValue.getUnit();
			LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_UNIT,
					new String[] { mergeUnits });
		}

		// When both units already match, nothing needs converting and both values are left
		// untouched.
		if (firstValue.getUnit().compareTo(secondValue.getUnit()) == 0) {
			return;
		}

		RelativeReturn returnType = MergeReturnTypeResolver
				.getReturnType(propKey);
		// A property with no relative kind is logged but still converted; its percent base falls
		// back to 1.0.
		if (returnType.compareTo(RelativeReturn.RET_NONE) == 0) {
			LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_STYLE,
					new String[] { propKey.getName() });
		}

		// Converts the value whose unit ranks lower toward the other's unit. Example: a first
		// value in percent (index 0) and a second in pixels (index 3) turns the second into
		// percent. Converting the second value uses style as the parent and fontStyle for em.
		// Converting the first value uses style's parent and style itself, one level further up.
		if (isPreferred(valueTwoIndex, valueOneIndex)) {
			double newSecondVal = resolveValue(propKey,
					secondValue, firstValue.getUnit(), style, fontStyle, returnType, widthReference);
			secondValue.setUnit(firstValue.getUnit());
			secondValue.setValue(newSecondVal);
		} else {
			ComputedStyle parentStyle = null;
			// A null style is logged but not fatal. parentStyle then stays null and the width base
			// falls back to widthReference.
			if (style == null) {
                LogUtil.log(MessageCode.YJ_STYLE_MERGER_PARENT_COMPUTED_STYLE_NULL_FOR_INLINE_ELEMENTS, new String[]{propKey.getName()});
            }
            if (style != null) {
                parentStyle = style.getParent();
            }
            double newFirstVal = resolveValue(propKey,
					firstValue, secondValue.getUnit(), parentStyle, style, returnType, widthReference);
			firstValue.setUnit(secondValue.getUnit());
			firstValue.setValue(newFirstVal);
		}
	}

	/**
	 * True when the first unit is known and the second is either unknown or at the same or a later
	 * position. In that case the first unit is kept and the second value is converted.
	 */
	private static boolean isPreferred(int valueTwoIdx, int valueOneIdx) {
		return (valueOneIdx != -1 && (valueTwoIdx == -1 || valueTwoIdx >= valueOneIdx));
	}

	private static double resolveValue(PropertyKey prop,
			ValueWithUnit value, UnitType preferredUnit, ComputedStyle parentStyle,
			ComputedStyle style, RelativeReturn returnType, double widthReference)
			throws CheckedLoggingException {
		// Always goes through pixels, so any pair of supported units needs only a to-pixel and a
		// from-pixel rule.
		double valuePx = toPixelsWithContext(value.getValue(), value.getUnit(), parentStyle, style, returnType, widthReference);
		return convertFromPixels(prop, valuePx, preferredUnit, parentStyle, style, returnType, widthReference);
	}

	/**
	 * Percent uses the base chosen here. Em uses fontStyle's font size directly, whatever the
	 * return kind. Example: 10 percent of a width with no parent width set and widthReference 512
	 * gives 51.2px. An unsupported unit is logged and the number is returned as-is.
	 */
	private static double toPixelsWithContext(double val, UnitType type,
			ComputedStyle parentStyle, ComputedStyle fontStyle,
			RelativeReturn retType, double widthReference) throws CheckedLoggingException {
		double base = 1.0;
		if (retType.compareTo(RelativeReturn.RET_FONTSIZE_PERCENT) == 0) {
			base = fontStyle.getFontSize();
		} else if (retType.compareTo(RelativeReturn.RET_WIDTH_PERCENT) == 0) {
			// The parent's width reference is used only when the parent has a width specified;
			// otherwise the caller's widthReference is used.
			if (parentStyle != null && parentStyle.isWidthSpecified()) {
				base = parentStyle.getWidthReference();
			} else {
				base = widthReference;				
			}
		}
		if (type == UnitType.UNIT_PIXEL) {
			return val;
		} else if (type == UnitType.UNIT_POINT) {
			return val * 1.25;
		} else if (type == UnitType.UNIT_EM) {
			return val * fontStyle.getFontSize();
		} else if (type == UnitType.UNIT_PERCENT) {
			return val * base / 100;
		} else if (type == UnitType.UNIT_INCH) {
			return val * UnitResolver.POINTS_PER_UNIT.get(type) * 1.25;
		} else {
			LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_UNIT,
					new String[] { type.getName() });
		}
		return val;
	}

	private static double convertFromPixels(PropertyKey prop, double value, UnitType toType,
			ComputedStyle parentStyle, ComputedStyle fontStyle, RelativeReturn retType, double widthReference)
			throws CheckedLoggingException {
		
		double base = 1.0;
		if (retType.compareTo(RelativeReturn.RET_FONTSIZE_PERCENT) == 0) {
			base = fontStyle.getFontSize();
		} else if (retType.compareTo(RelativeReturn.RET_WIDTH_PERCENT) == 0) {
			// Here the parent's width reference is used only when the parent has no width
			// specified, and widthReference is used otherwise.
			if (parentStyle != null && !parentStyle.isWidthSpecified()) {
				base = parentStyle.getWidthReference();
			} else {
				base = widthReference; 
			}
		}
		
		if (toType == UnitType.UNIT_PERCENT) {
			// A zero base cannot divide. For WIDTH and the spacing properties, the value stored
			// under YJ_STYLE_MERGER_INVALID_BASE_PIXEL in the chosen error table is returned
			// instead. Other properties only log the base.
			if (base == 0) {
				Map<MessageCode, Double> baseError = getBaseValues(prop);
				if (baseError != null) {
					return baseError.get(MessageCode.YJ_STYLE_MERGER_INVALID_BASE_PIXEL);
				} else {
					LogUtil.log(MessageCode.YJ_STYLE_MERGER_INVALID_BASE_PIXEL, new String[]{Double.toString(base)});
				}
			}
			// Example: 51.2px against a base of 512 gives 10 percent.
			return value / base * 100;
		} else if (toType == UnitType.UNIT_PIXEL) {
			return value;
		} else if (toType == UnitType.UNIT_POINT) {
			// 0.8 is the inverse of the 1.25 px per point factor. For example, 15px becomes
			// 12pt.
			return value * 0.8;
		} else if (toType == UnitType.UNIT_EM) {
			// Em is pixels divided by fontStyle's font size; 32px at a 16px font gives 2.
			return value / fontStyle.getFontSize();
		} else {
			LogUtil.log(MessageCode.YJSTYLE_MERGER_UNKNOWN_UNIT,
					new String[] { toType.getName() });
		}
		return value;
	}

	/**
	 * Chooses the fallback table for a zero percent base: DEFAULT_ERROR_VALUES for WIDTH,
	 * ZERO_ERROR_VALUES for margins, paddings and text indent, and null for everything else,
	 * including a null key.
	 */
	private static Map<MessageCode, Double> getBaseValues(PropertyKey prop) {
		if (prop == null) {
			return null;
		} else if (prop.equals(PropertyKey.WIDTH)) {
			return DefaultErrorValues.DEFAULT_ERROR_VALUES;
		} else if (spacingProperties.contains(prop)) {
			return DefaultErrorValues.ZERO_ERROR_VALUES;
		} else {
			return null;
		}
	}

	/**
	 * Left and right margins and paddings. For these, addValues resolves a percent on the second
	 * value against the style's width.
	 */
	private static final Set<PropertyKey> horizontalSpacing;

	private static final Set<PropertyKey> spacingProperties;

	static {
		Set<PropertyKey> spacingProps = new HashSet<PropertyKey>();
		spacingProps.add(PropertyKey.MARGIN_LEFT);
		spacingProps.add(PropertyKey.MARGIN_RIGHT);
		spacingProps.add(PropertyKey.PADDING_LEFT);
		spacingProps.add(PropertyKey.PADDING_RIGHT);
		horizontalSpacing = Collections.unmodifiableSet(spacingProps);

		Set<PropertyKey> spacingAll = new HashSet<PropertyKey>();
		spacingAll.add(PropertyKey.MARGIN_LEFT);
		spacingAll.add(PropertyKey.MARGIN_RIGHT);
		spacingAll.add(PropertyKey.MARGIN_TOP);
		spacingAll.add(PropertyKey.MARGIN_BOTTOM);
		spacingAll.add(PropertyKey.PADDING_LEFT);
		spacingAll.add(PropertyKey.PADDING_RIGHT);
		spacingAll.add(PropertyKey.PADDING_TOP);
		spacingAll.add(PropertyKey.PADDING_BOTTOM);
		spacingAll.add(PropertyKey.TEXT_INDENT);
		spacingProperties = Collections.unmodifiableSet(spacingAll);
	}

	/**
	 * Adds two values without converting units; a unit mismatch is only logged. When the first
	 * unit is percent, style is non-null and the key is horizontal, the second value is turned
	 * into an absolute amount of the style width. Example: width 400 and a second value of 5 gives
	 * 20, which is then added to the first value's number.
	 */
	public static double addValues(PropertyKey propKey,
			ValueWithUnit firstValue, ValueWithUnit secondValue, ComputedStyle style, 
			ComputedStyle computedStyle) throws CheckedLoggingException {
		double valA = 0.0;
		double valB = 0.0;
        UnitType unitA = firstValue.getUnit();
		UnitType unitB = secondValue.getUnit();

        if (unitA != unitB) {
			LogUtil.log(MessageCode.YJSTYLE_MERGER_MISMATCH_UNIT,
					new String[] { unitA.getName(), unitB.getName() });
		}
        valA = firstValue.getValue();
        if (UnitType.UNIT_PERCENT == unitA && style != null && horizontalSpacing.contains(propKey)) {
        	valB = style.getWidth() * secondValue.getValue() / 100;
        } else {        
            valB = secondValue.getValue();
        }
        
		return valA + valB;
	}

	/**
	 * The first value's unit decides how the two combine. Percent scales the second value, so 50
	 * percent with 20 gives 10. Em multiplies the two, so 1.5em with 16 gives 24. Any other unit
	 * returns the second value alone.
	 */
	public static double combineValues(ValueWithUnit firstValue, ValueWithUnit secondValue) throws CheckedLoggingException {
		double valA = 0.0;
		double valB = 0.0;
        UnitType unitA = firstValue.getUnit();
		UnitType unitB = secondValue.getUnit();
		if (unitA != unitB) {
			LogUtil.log(MessageCode.YJSTYLE_MERGER_MISMATCH_UNIT,
					new String[] { unitA.getName(), unitB.getName() });
		}
		valA = firstValue.getValue();
		valB = secondValue.getValue();
		if (firstValue.getUnit().equals(UnitType.UNIT_PERCENT)) {
			return valA * valB / 100;
		} else if (firstValue.getUnit().equals(UnitType.UNIT_EM)) {
			return valA * valB;
		} else {
			return valB;
		}
	}
	
	public static double mergeMargins (ValueWithUnit firstMargin, ValueWithUnit secondMargin, ComputedStyle parentStyle, ComputedStyle computedStyle, boolean emRelative, boolean topBtmZero, PropertyKey marginValue, Container2 element, DocumentModel context, StyleCacheManager converter) throws CheckedLoggingException {
		
		// The static parentStyle field receives computedStyle, not the parentStyle argument.
		// collapseMargin divides by its font size when emRelative is set.
		SpacingMerger.element = element;
		SpacingMerger.emRelative = emRelative;
		SpacingMerger.parentStyle = computedStyle;
		SpacingMerger.context = context;
		SpacingMerger.converter = converter;
		if (marginValue == PropertyKey.MARGIN_BOTTOM || marginValue == PropertyKey.MARGIN_TOP) {
			side = marginValue == PropertyKey.MARGIN_BOTTOM ? PropertyKey.MARGIN_TOP : PropertyKey.MARGIN_BOTTOM;
		} else {
			side = marginValue == PropertyKey.MARGIN_LEFT ? PropertyKey.MARGIN_RIGHT : PropertyKey.MARGIN_LEFT;
		}
		

        UnitType unitA = firstMargin.getUnit();
		UnitType unitB = secondMargin.getUnit();
		if (unitA != unitB) {
			LogUtil.log(MessageCode.YJSTYLE_MERGER_MISMATCH_UNIT,
					new String[] { unitA.getName(), unitB.getName() });
		}
		firstValue = firstMargin.getValue();
		secondValue = secondMargin.getValue();
		
		double marginVal = 0.0;
		
		// Both zero falls in this first branch and gives 0. Two positives keep the larger, for
		// example 10 and 4 give 10.
		if (firstValue >= 0 && secondValue >= 0) {
			// +/+ case: Get large margin wins
			marginVal = Math.max(firstValue, secondValue);
		} else if (firstValue <= 0 && secondValue <= 0) {
			// -/- case: Get small margin wins
			marginVal = Math.min(firstValue, secondValue);
		} else if (firstValue < 0 || secondValue < 0) {
			// mix case: top/bottom multicollapse case: add them up
			if (topBtmZero) {
				// Only reached when exactly one value is negative. Without topBtmZero the two are
				// added, so 10 and -4 give 6.
				marginVal = collapseMargin();				
			} else {
				marginVal = firstValue + secondValue;
			}
		} 
		
		return marginVal;
	}

	/**
	 * Decides a mixed-sign merge by comparing it with the opposite-side margin of the previous
	 * sibling. That margin is read in raw units; an em margin is first multiplied by the sibling's
	 * font size, which defaults to 16.
	 */
	private static double collapseMargin() {
		
		ViewSource style = null;
		double adjacentAmount = 0.0;
		double fontSize = 0.0;
		// drop the sibling state left over from an earlier call
		parentElement = null;
		adjacentValue = null;
		if (element != null) {
			int pos = 0;
			// Finds the element's index by equality among the parent's children; if several
			// children are equal, the last match wins. Index 0 means there is no previous sibling,
			// and the adjacent amount stays 0.
			for (int i = 0; i < element.getParent().getChildCount(); i++) {
				if (element.getParent().getChildren2().get(i).equals(element)) {
					pos = i;
				}
			}
			
			if (pos > 0) {
				parentElement = element.getParent().getChildren2().get(pos-1);
				style = parentElement.getStyle();
				if (parentElement.getStyleSheet() != null && parentElement.getStyleSheet().getDescriptor().hasProperty(side)) {
					adjacentValue = parentElement.getStyleSheet().getDescriptor().getProperty(side);
				}
			}
			
			if (adjacentValue != null) {
				adjacentAmount = adjacentValue.getMeasure().getValue();
				fontSize = 16.0;
				if (style != null && style.getDescriptor().hasProperty(PropertyKey.FONT_SIZE)) {
					fontSize = style.getDescriptor().getProperty(PropertyKey.FONT_SIZE).getMeasure().getValue();
				}
				if (adjacentValue.getMeasure().getUnit().compareTo(UnitType.UNIT_EM) == 0) {
					adjacentAmount *= fontSize;
					if (emRelative) {
						adjacentAmount /= parentStyle.getFontSize();
					} else {
						adjacentAmount /= fontSize;
					}
				}
			}	
		}
		
		// A negative adjacent margin at or below both merged values gives the larger value.
		// Example: adjacent -10 with values 6 and -4 returns 6.
		if (adjacentAmount < 0) {
			// Adjacent negative margin - expanded if smallest value merged
			double minVal = Math.min(firstValue, secondValue);
			double smallestNeg = Math.min(adjacentAmount, minVal);
			if (Math.abs(smallestNeg - adjacentAmount) < EPSILON) {
				return Math.max(firstValue, secondValue);
			}
		} else {
			// No adjacent margin or adjacent positive margin - collapsed if largest value merged
			double maxVal = Math.max(firstValue, secondValue);
			// A non-negative adjacent margin at or above both merged values gives the smaller
			// value. Example: adjacent 8 with 6 and -4 returns -4. With no sibling margin
			// (adjacent 0), the same pair goes on to applyAdjustment and gives 2.
			double largestPos = Math.max(adjacentAmount, maxVal);
			if (Math.abs(largestPos - adjacentAmount) < EPSILON) {
				return Math.min(firstValue, secondValue);
			}
		}
		// Neither bound held, so the adjacent margin falls between the pair and the values are
		// summed.
		return applyAdjustment();
	}

	/**
	 * Returns the sum of the two merged values. If a sibling margin was found, it also removes
	 * that property from a fresh copy of the sibling's stylesheet and installs the cached result,
	 * so the sibling no longer carries that margin.
	 */
	private static double applyAdjustment() {
		
		double returnVal = firstValue + secondValue;
		if (adjacentValue != null) {
			ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(parentElement.getStyleSheet(), context);
			newStyle.getDescriptor().removeProperty(side);
			parentElement.setStyleSheet(converter.getCachedStyle(newStyle));
		}
		return returnVal;
	}
}
