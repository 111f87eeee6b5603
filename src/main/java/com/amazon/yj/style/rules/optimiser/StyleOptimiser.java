package com.amazon.yj.style.rules.optimiser;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.event.EventUtils;
import com.amazon.yj.style2.PropertyUtils;
import com.amazon.yj.style.rules.StyleRules;
import com.amazon.yj.style.rules.StyleRules.ElementCategory;
import com.amazon.yj.style.rules.StyleRules.RetentionMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class contains functions to perform style optimisation based on element type.
 *
 * The business rules are defined separately from the optimisation techniques here.
 * Please add the new optimisation into style optimisers with clear description.
 */
public class StyleOptimiser {
    /**
     * Element hierarchy for element under optimisation
     */
    private Container2 element;
    /**
     * Style serializer for publishing element styles in cache
     */
    private StyleCacheManager styleSerializer;
    /**
     * Document configuration for element style optimisation
     */
    private DocumentModel configuration;
    /**
     * Set of styles to strip for current element
     */
    private final Set<PropertyKey> stylesToStrip;
    /**
     * Resolved style sheet, which may be a new object targeted for a cached style slot.
     * Published to the style cache after completing optimisations if changed.
     */
    private final ViewSource resolvedStyles;
    /**
     * Style value factory based on document configuration.
     */
    private final ValueFactory unitValueFactory;
    /**
     * Track if style sheet has changed for current element
     */
    private boolean dirty;

    public StyleOptimiser(final Container2 element, final StyleCacheManager styleSerializer, final DocumentModel configuration) {
        this.element = element;
        this.styleSerializer = styleSerializer;
        this.configuration = configuration;
        this.stylesToStrip = new HashSet<>();

        // Works on a copy from createStyleWithDefaultName, so edits reach the element only through
        // commitIfChanged. May be null when the element has no style sheet; every step checks for
        // that.
        this.resolvedStyles = YjStyleUtils.createStyleWithDefaultName(element.getStyleSheet(), configuration);
        this.unitValueFactory = configuration.getValueFactory();
        this.dirty = false;
    }

    /**
     * Main entrance of all the optimisations.
     * This method centralize and dispatch optimiser functions to handle different style rules.
     * @param elementTypes of the current element
     * @throws CheckedLoggingException
     */
    public final void optimise(final Set<ElementCategory> elementTypes) throws CheckedLoggingException{
        // Conflict checking only logs, and runs before the strip set is built so it sees the
        // rules, not the result.
        checkConflicts(elementTypes);
        collectRetainedStyles(elementTypes);

        // Rem conversion must precede line-height conversion: it rescales LINE_HEIGHT itself, and
        // the later step multiplies by that scaled value.
        convertRemToEm(elementTypes);

        convertToLineHeightUnits(elementTypes);
        // Removal runs last so conversions above still see properties that are about to be
        // stripped, e.g. FONT_SIZE.
        removeStrippedStyles(elementTypes);

        commitIfChanged();
    }

    /**
     * Publish the resolved style sheet to the element if it has changed.
     */
    private void commitIfChanged() {
        if (dirty) {
            // Publishing through the cache replaces the element's sheet with the cached instance
            // for the modified copy.
            element.setStyleSheet(styleSerializer.getCachedStyle(resolvedStyles));
        }
    }

    /**
     * Converts rem to em. Currently supported only for table cell images.
     * @param elementTypes of the current element
     */
    private void convertRemToEm(final Set<ElementCategory> elementTypes) {
        if (!elementTypes.contains(ElementCategory.DATA_TABLE) || !elementTypes.contains(ElementCategory.DATA_TABLE_IMAGE)) {
            return;
        }

        if (resolvedStyles == null) {
            // no style, nothing to do here
            return;
        }

        if (!resolvedStyles.getDescriptor().hasProperty(PropertyKey.FONT_SIZE)) {
            // No font size, nothing to do
            return;
        }

        final MeasureValue parentFontSizeMeasure = fontSizeValue();

        final PropertyMap originalStyle = resolvedStyles.getDescriptor();
        final PropertyValue2 fontSizeValue = originalStyle.getProperty(PropertyKey.FONT_SIZE);
        final double fontSize = fontSizeValue.getMeasure().getAmount();
        final UnitType fontSizeUnit = fontSizeValue.getMeasure().getUnit();

        // Runs only when the element's font size is rem and the parent's is rem or missing. A
        // parent with no font size still converts, dividing by nothing.
        if ((parentFontSizeMeasure != null && parentFontSizeMeasure.getUnit() != UnitType.UNIT_REM) || fontSizeUnit != UnitType.UNIT_REM) {
            //Initial resolved font size is not rem or parent's font size is not rem, no need to convert.
            return;
        }

        // Line-height-unit values are scaled here only when no LINE_HEIGHT exists; otherwise
        // convertToLineHeightUnits handles them against the scaled LINE_HEIGHT.
        List<UnitType> relativeUnitsList = new ArrayList<>();
        relativeUnitsList.add(UnitType.UNIT_EM);
        if(!originalStyle.hasProperty(PropertyKey.LINE_HEIGHT)){
            relativeUnitsList.add(UnitType.UNIT_LINE_HEIGHT);
        }


        for (PropertyKey propertyKey : originalStyle.getKeys()) {
            PropertyValue2 propertyValue = originalStyle.getProperty(propertyKey);

            if (propertyKey != PropertyKey.FONT_SIZE && ValueType.VALUE_TYPE_MEASURE == propertyValue.getType()) {
                final double amount = propertyValue.getMeasure().getAmount();
                final UnitType unit = propertyValue.getMeasure().getUnit();

                // LINE_HEIGHT is scaled whatever its unit. Example: amount 1.5 em, font 2 rem,
                // parent 1 rem gives 3.0 em; without a positive parent size the factor is just 2,
                // also 3.0.
                if (propertyKey == PropertyKey.LINE_HEIGHT || relativeUnitsList.contains(unit)) {
                    double modifiedAmount;
                    // A zero or negative parent size is treated as missing to avoid dividing by
                    // it.
                    if (parentFontSizeMeasure != null && parentFontSizeMeasure.getAmount() > 0) {
                        modifiedAmount = amount * fontSize / parentFontSizeMeasure.getAmount();
                    } else {
                        modifiedAmount = amount * fontSize;
                    }
                    // The unit is kept; only the amount is rescaled.
                    PropertyValue2 modifiedPropertyValue = unitValueFactory.createDoubleValueWithUnit(modifiedAmount, unit);
                    originalStyle.setProperty(propertyKey, modifiedPropertyValue);
                    dirty = true;
                }

            }
        }
    }

    private MeasureValue fontSizeValue() {
        Container2 parentElement = element.getParent();
        if (parentElement == null){
            return null;
        }

        final ViewSource resolvedParentStyle = parentElement.getStyleSheet();
        if (resolvedParentStyle == null){
            return null;
        }

        return PropertyUtils.getMeasureValue(resolvedParentStyle.getDescriptor(), PropertyKey.FONT_SIZE);
    }

    private void convertToLineHeightUnits(final Set<ElementCategory> elementTypes) {
        if (!elementTypes.contains(ElementCategory.DATA_TABLE) || !elementTypes.contains(ElementCategory.DATA_TABLE_IMAGE)) {
            return;
        }

        if (resolvedStyles == null) {
            // no style, nothing to do here
            return;
        }

        final PropertyMap originalStyle = resolvedStyles.getDescriptor();
        if (!originalStyle.hasProperty(PropertyKey.LINE_HEIGHT)) {
            // No line height, nothing to do
            return;
        }

        final PropertyValue2 lineHeightValue = originalStyle.getProperty(PropertyKey.LINE_HEIGHT);
        final double lineHeight = lineHeightValue.getMeasure().getAmount();

        for (PropertyKey propertyKey : originalStyle.getKeys()) {
            PropertyValue2 propertyValue = originalStyle.getProperty(propertyKey);

            if (propertyKey != PropertyKey.LINE_HEIGHT && ValueType.VALUE_TYPE_MEASURE == propertyValue.getType()) {
                final double amount = propertyValue.getMeasure().getAmount();
                final UnitType unit = propertyValue.getMeasure().getUnit();

                if (unit == UnitType.UNIT_LINE_HEIGHT) {
                    // Example: a margin of 2 line-height units with LINE_HEIGHT amount 1.2 becomes
                    // 2.4, still in line-height units.
                    final double modifiedAmount = amount * lineHeight;
                    PropertyValue2 modifiedPropertyValue = unitValueFactory.createDoubleValueWithUnit(
                            modifiedAmount, UnitType.UNIT_LINE_HEIGHT);
                    originalStyle.setProperty(propertyKey, modifiedPropertyValue);
                    dirty = true;
                }

            }
        }
    }

    /**
     * This function handles style removal.
     * Any advanced handling of element style should be handled as a standalone optimisation.
     * The stylesToStrip need to be set before calling this.
     * @param elementTypes of the current element
     */
    private final void removeStrippedStyles(final Set<ElementCategory> elementTypes) {
        // The debug info map is edited directly; changes to it do not set dirty, only changes to
        // the resolved copy do.
        final PropertyMap originalStyle = element.getDebugInfo();
        final PropertyMap resolvedStyle = (resolvedStyles != null) ?
                resolvedStyles.getDescriptor() :
                null;

        for (PropertyKey p : stylesToStrip) {
            if (originalStyle.hasProperty(p)) {
                originalStyle.removeProperty(p);
            }

            if (resolvedStyle != null && resolvedStyle.hasProperty(p)) {
                resolvedStyle.removeProperty(p);
                dirty = true;
            }
        }

        // Children are only processed for content text containers; that step also rebuilds
        // stylesToStrip without dropcap categories.
        if (element.getContainerType() == ElementType2.TEXT
                && element.getContainerId() == ContentKind.CONTENT) {
            optimiseChildren(elementTypes);
        }
    }

    /**
     * Optimise the text's children and remove those left empty.
     * @param elementTypes of the current element
     */
    private final void optimiseChildren(final Set<ElementCategory> elementTypes) {
        // Must run before the child loop so children are stripped with the reduced set; it also
        // mutates the caller's elementTypes.
        removeDropcapContainers(elementTypes);

        final ScrollableContainer container = (ScrollableContainer)element;
        final List<ViewState> emptyChildren = new ArrayList<>();
        for (ViewState child : container.getViewStates()) {
            ViewSource cachedSource = child.getSource();
            if (cachedSource == null) {
                continue;
            }

            // Each child style is copied and then re-cached, so shared cached styles are never
            // edited in place.
            ViewSource childStyle = YjStyleUtils.createStyleWithDefaultName(cachedSource, configuration);

            PropertyMap propertyMap = childStyle.getDescriptor();
            for (PropertyKey propertyKey : stylesToStrip) {
                if (propertyMap != null && propertyMap.hasProperty(propertyKey)) {
                    propertyMap.removeProperty(propertyKey);
                }
            }

            child.setSource(styleSerializer.getCachedStyle(childStyle));

            // Children whose only content was stripped style become empty and are dropped.
            if (EventUtils.isEmpty(child)) {
                // Cannot remove children while iterating over them, remove after the loop
                emptyChildren.add(child);
            }
        }

        for (ViewState emptyChild : emptyChildren) {
            container.applyStyle(emptyChild);
        }
    }

    /**
     * Remove dropcap container style if enabled by removing the styles from container type list.
     * This is done by removing dropcap container type from the type list and then running with the updated list
     * @param elementTypes of the current element
     */
    private void removeDropcapContainers(final Set<ElementCategory> elementTypes) {
        Set<ElementCategory> dropcapContainerTypes = StyleRules.dropcapContainerTypes;
        if (dropcapContainerTypes.size() == 0) {
            // No dropcap to remove
            return;
        }

        // Clearing is required; collectRetainedStyles only adds and removes within the existing
        // set, so stale dropcap entries would otherwise remain.
        stylesToStrip.clear();
        elementTypes.removeAll(dropcapContainerTypes); // containers no longer to be stripped
        collectRetainedStyles(elementTypes);
    }

    /**
     * Compute set of styles to strip based on the type of elements present.
     * Start with all retainable styles, drop those retained by the element's types,
     * and then add the removable ones.
     * @param elementTypes of the current element
     */
    private void collectRetainedStyles(final Set<ElementCategory> elementTypes){
        final Map<ElementCategory, Map<RetentionMode, Set<PropertyKey>>> ruleMap =
                StyleRules.ruleMap;
        // First add all retainable ones if exists for all styles applied
        for (ElementCategory eType: ElementCategory.values()) {
            // Every RETAINABLE style across all categories starts in the strip set, whether or not
            // the element has that category.
            if(ruleMap.containsKey(eType) && ruleMap.get(eType).containsKey(RetentionMode.RETAINABLE)) {
                stylesToStrip.addAll(ruleMap.get(eType).get(RetentionMode.RETAINABLE));
            }
        }

        // Remove retainable styles, if present in element type
        for (ElementCategory eType: elementTypes) {
            // Styles retained by one of the element's categories are taken back out; a removable
            // entry added next can put them back.
            if(ruleMap.containsKey(eType) && ruleMap.get(eType).containsKey(RetentionMode.RETAINABLE)) {
                stylesToStrip.removeAll(ruleMap.get(eType).get(RetentionMode.RETAINABLE));
            }
        }

        // Add removable styles
        for (ElementCategory eType: elementTypes) {
            if(ruleMap.containsKey(eType) && ruleMap.get(eType).containsKey(RetentionMode.REMOVABLE)) {
                stylesToStrip.addAll(ruleMap.get(eType).get(RetentionMode.REMOVABLE));
            }
        }
    }

    /**
     * Verify removable styles do not conflict with retainable set. This is just to check
     * integrity of the style rules. Logs if a conflict is found.
     * @param elementTypes of the current element
     * @throws CheckedLoggingException
     */
    private void checkConflicts(final Set<ElementCategory> elementTypes) throws CheckedLoggingException {
        Set<PropertyKey> removableStyles = new HashSet<>();
        Set<PropertyKey> retainableStyles = new HashSet<>();

        for (ElementCategory elementType: elementTypes) {
            Set<PropertyKey> intermediateSet = stylesFor(elementType, RetentionMode.REMOVABLE);
            if (intermediateSet != null) {
                removableStyles.addAll(intermediateSet);
            }

            intermediateSet = stylesFor(elementType, RetentionMode.RETAINABLE);
            if (intermediateSet != null) {
                retainableStyles.addAll(intermediateSet);
            }
        }

        checkStyleConflict(removableStyles, retainableStyles);
    }

    /**
     * Check conflicts between two sets of styles and log if conflict (same) styles are present
     * @param removableStyles styles marked removable
     * @param retainableStyles styles marked retainable
     * @throws CheckedLoggingException
     */
    private void checkStyleConflict(final Set<PropertyKey> removableStyles, final Set<PropertyKey> retainableStyles)
            throws CheckedLoggingException {
        // Works on a copy so the caller's removable set is not reduced by retainAll.
        Set<PropertyKey> conflictingStyles = new HashSet<>(removableStyles);
        conflictingStyles.retainAll(retainableStyles);
        int numConflicts = conflictingStyles.size();

        if (numConflicts > 0) {
            // Alert if any removable style conflicts with retainable style
            LogUtil.log(MessageCode.YJ_OPTIMISER_REMOVABLE_STYLE_CONFLICT, removableStyles.toString());
        }
    }

    /**
     * Get the styles of the given retention mode for an element type, or null if there are none.
     */
    private Set<PropertyKey> stylesFor(final ElementCategory elementType, final RetentionMode retentionMode) {
        final Map<ElementCategory, Map<RetentionMode, Set<PropertyKey>>> ruleMap =
                StyleRules.ruleMap;
        if (ruleMap.containsKey(elementType) && ruleMap.get(elementType).containsKey(retentionMode)) {
            return ruleMap.get(elementType).get(retentionMode);
        } else {
            return null;
        }
    }
}
