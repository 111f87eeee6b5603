/*
 * Checks the style units and values of visited containers and logs those it cannot support. For
 * each container, validateElement records it as currentElement for anchoring. It then passes the
 * container's own style sheet, and for content containers each view state's source, to
 * validateStyle. That method first runs the stroke combination check, then checks each key that
 * has an entry in ALLOWED_VALUES_BY_PROPERTY. A measure in an unlisted unit sets
 * unsupportedUnitFound, and a measure above the listed limit is reported at once. The flag is
 * reset per style, so the unit message is logged at most once for each style checked.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.anchor.Anchor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogShortcuts;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.yj.constants.TableConstants;
import com.amazon.yj.operators.ComparisonOperator;
import com.amazon.yj.processing.StyleProcessorBase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Validator class to detect containers with style units and values that are not supported
 */
public class UnitValidator extends StyleProcessorBase {

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    private static final Set<ImmutablePair<Double, UnitType>> ALLOWED_EM_VALUES = Collections.unmodifiableSet(
            new HashSet<ImmutablePair<Double, UnitType>>() {{
                // The only allowed pair: an em amount no greater than
                // TableConstants.RATIO_THRESHOLD.
                add(new ImmutablePair<Double, UnitType>(TableConstants.RATIO_THRESHOLD, UnitType.UNIT_EM));
            }});

    private static final Map<PropertyKey, Set<ImmutablePair<Double, UnitType>>> ALLOWED_VALUES_BY_PROPERTY =
            Collections.unmodifiableMap(
                      new HashMap<PropertyKey, Set<ImmutablePair<Double, UnitType>>>() {{
                          // STROKE_WIDTH is the only key with an entry, so validateUnits skips
                          // every other property.
                          put(PropertyKey.STROKE_WIDTH, ALLOWED_EM_VALUES);
                      }});
    /**
     * Current element in use
     */
    private Container2 currentElement;

    /**
     * Variable to record unsupported unit found.
     */
    private boolean unsupportedUnitFound = false;

    @Override
    public boolean visitElement(LayoutContainer container) {
        validateElement((Container2)container);
        return true;
    }

    @Override
    public boolean visitText(ButtonContainer container) {
        validateElement((Container2)container);
        return true;
    }

    @Override
    public boolean visitLabel(TextGroupContainer container) {
        validateElement((Container2)container);
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer container) {
        validateElement((Container2)container);
        return true;
    }

    @Override
    public boolean visitGroup(ItemHolder container) {
        validateElement((Container2)container);
        return true;
    }

    @Override
    public boolean visitTable(TextSpanContainer container) {
        validateElement((Container2)container);
        return true;
    }

    @Override
    public boolean visitSpacer(ImageContainer container) {
        validateElement((Container2)container);
        return true;
    }

    @Override
    public boolean visitDivider(MarkerContainer container) {
        validateElement((Container2)container);
        return true;
    }

    /**
     * @param style The container style
     */
    private void validateUnits(ViewSource style) {
        Validate.notNull(style, "style from visitor should not be null");
        PropertyMap propertyMap = style.getDescriptor();
        // A style with no descriptor is skipped, while a null style instead throws
        // NullPointerException from Validate.
        if (propertyMap == null) {
            return;
        }
        List<PropertyKey> propertyKeys = propertyMap.getKeys();
        for (PropertyKey property : propertyKeys) {
            Set<ImmutablePair<Double, UnitType>> allowed = ALLOWED_VALUES_BY_PROPERTY.get(property);
            // A key with no entry in ALLOWED_VALUES_BY_PROPERTY yields null here, which isEmpty
            // treats as empty.
            if (CollectionUtils.isEmpty(allowed)) {
                continue;
            }
            checkPropertyValue(property, style, allowed, ComparisonOperator.GREATER_THAN);
        }
    }

    private void checkPropertyValue(PropertyKey property, ViewSource style,
            Set<ImmutablePair<Double, UnitType>> allowed, ComparisonOperator comparisonOperator) {
        PropertyMap propertyMap = style.getDescriptor();
        PropertyValue2 propertyValue = propertyMap.getProperty(property);
        // Values that are not measures are not checked at all.
        if (ValueType.VALUE_TYPE_MEASURE == propertyValue.getType()) {
            checkUnitAllowed(allowed, propertyValue.getMeasure(), comparisonOperator, property);
        }
    }

    private void checkUnitAllowed(Set<ImmutablePair<Double, UnitType>> allowed, MeasureValue measure,
            ComparisonOperator comparisonOperator, PropertyKey property) {
        UnitType unit = measure.getUnit();
        double value = measure.getAmount();
        boolean applied = false;

        for (ImmutablePair<Double, UnitType> aAllowed : allowed) {
            // The caller always passes GREATER_THAN, so the unit alone decides, and the first
            // allowed pair with the same unit supplies the limit. Example: a stroke width in em is
            // checked against the em limit, while one in any other unit matches nothing and falls
            // to the unsupported-unit branch.
            if (unit == aAllowed.getRight() && ComparisonOperator.GREATER_THAN == comparisonOperator) {
                applied = true;
                checkValueAllowed(value, aAllowed.getLeft(), property);
                break;
            }
        }

        if (!applied) {
            logger.log(MessageCode.YJ_VALIDATOR_GENERIC_MESSAGE,
                    "Unsupported unit found. Property:" + property + ",Value:" + value + ":" + unit);
            // Only sets the flag; validateStyle logs the unit message once after all keys of the
            // style are checked.
            unsupportedUnitFound |= true;
        }
    }

    private void checkValueAllowed(double value, Double left, PropertyKey property) {
        // new BigDecimal(double) takes the exact binary value. It is rounded half-up to four
        // decimals before the strict greater-than test, so a value equal to the limit after
        // rounding passes.
        BigDecimal bdValue = new BigDecimal(value);
        bdValue = bdValue.setScale(4, RoundingMode.HALF_UP);
        if (bdValue.doubleValue() > left) {
            logger.log(MessageCode.YJ_VALIDATOR_GENERIC_MESSAGE,
                    "Unsupported value found. Property:" + property.getName() + ",Value:" + value);
            // Anchored on currentElement, which validateElement sets before any style is checked.
            // Calling the public validateStyle directly leaves the anchor on the last element that
            // validateElement saw.
            Anchor anchor = SourceMap.getInstance().createSource(currentElement, 0);
            LogShortcuts.log(MessageCode.YJ_VALIDATOR_UNSUPPORTED_PROP_VALUE, anchor.resolve(), new String[] {});

        }
    }

    /**
     * Validates the current element
     *
     * @param container
     */
    public void validateElement(Container2 container) {
        currentElement = container;
        ViewSource viewSource = container.getStyleSheet();
        if (viewSource != null) {
            validateStyle(viewSource, container);
        }
        // Only CONTENT containers are cast to TextHolder. Each view state with a source gets the
        // same checks as the base style sheet, so one container can produce several reports.
        if (container.getContainerId() == ContentKind.CONTENT) {
            for (ViewState viewState : ((TextHolder)container).getViewStates()) {
                ViewSource vSource = viewState.getSource();
                if (vSource != null) {
                    validateStyle(vSource, container);
                }
            }
        }
    }

    /**
     * @param viewSource
     */
    public void validateStyle(ViewSource viewSource, Container2 container) {

        // A new stroke checker is created for each style; it holds no fields, so nothing carries
        // over between styles.
        StrokeCombinationValidator styleCombinationValidator = new StrokeCombinationValidator();
        styleCombinationValidator.validateStrokeCombination(viewSource, container);

        // reset the unsupported unit variable
        unsupportedUnitFound = false;
        validateUnits(viewSource);

        // Unlike the value and combination messages, the unit message is logged without an anchor.
        if (unsupportedUnitFound) {
            LogShortcuts.log(MessageCode.YJ_VALIDATOR_UNSUPPORTED_PROP_UNIT, new String[] {});
        }
    }

    @Override
    public void process() throws CheckedLoggingException {}
}
