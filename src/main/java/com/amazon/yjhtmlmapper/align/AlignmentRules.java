/*
 * Post-processes the style properties mapped for one element before they go to the destination
 * model. applyRules first merges duplicate keys and drops zero spacing values, then runs a fixed
 * sequence of element-specific rewrites: table box alignment, unit column spans, page-edge sizing,
 * image text styles and inline fit sizing. It finally clamps values. The merge, filter and
 * normalize steps return new lists, so applyRules reassigns its list from them, while the other
 * steps mutate that shared list in place. Element rules key off the element key, compared
 * case-insensitively, and every added value is built by the destination model's value factory.
 */
package com.amazon.yjhtmlmapper.align;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.color.StyleConstants;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.StyleContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class AlignmentRules {

    /**
     * Attribute read from stacked elements when a table needs a box alignment.
     */
    private static final String ALIGN_ATTRIBUTE = "align";

    /**
     * Low threshold, 70% used for elements not aligned to any edges of page.
     */
    private static final int LOW_ALIGN_THRESHOLD = 70;

    /**
     * High threshold, 80% used for elements aligned to exactly one of two opposing edges of page.
     */
    private static final int HIGH_ALIGN_THRESHOLD = 80;

    /**
     * Spacing and size properties that should be removed if their value is set to zero
     */
    private static final Set<String> SPACING_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            // Matched against PropertyKey.getName(), so entries use the underscore-separated key
            // names.
            add("font_size");

            add("padding_right");
            add("padding_left");
            add("padding_top");
            add("padding_bottom");

            add("margin_right");
            add("margin_left");
            add("margin_top");
            add("margin_bottom");
        }
    });
    /**
     * Align attributes that are allowed to be set as BoxAlign attributes on YJ elements
     */
    private static final Set<String> ALIGN_VALUES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            // Compared exactly against raw align attribute values, so case matters: "CENTER" is
            // not accepted.
            add("center");
            add("left");
            add("right");
        }
    });

    /**
     * Text properties stripped from img elements by removeTextStyles.
     */
    private static final Set<PropertyKey> TEXT_STYLE_PROPERTIES = Collections.unmodifiableSet(new HashSet<PropertyKey>() {
        {
            add(PropertyKey.TEXT_INDENT);
            add(PropertyKey.TEXT_COLOR);
        }
    });

    /**
     * Order matters: merging runs before filtering, so only the surviving last entry of each key
     * is checked for zero, and properties added by the later steps (such as 100% sizes) are never
     * subject to the zero filter. The caller's list object itself is not modified, because the
     * merge copies entries into a fresh list first.
     */
    public static List<StyledProperty> applyRules(final ElementStyle style, List<StyledProperty> list,
            MappingContext context, DocumentModel destination, final StyleContext styleContext) {
        // merge properties of the same key so we don't have duplicates
        // spacing properties that are set to zero are filtered out
        list = AlignmentRules.filterApplicableStyles(style, AlignmentRules.mergeDuplicateStyles(list));
        addTableBoxAlign(style, context, list, destination);
        removeUnitColumnSpans(style, list);
        alignToPageEdges(style, list, destination, context);
        removeTextStyles(style, list);
        addInlineFitStyles(styleContext, list, context, destination);
        list = normalizeStyleValues(list, destination, style);

        return list;
    }


    /**
     * Adds FIT_WIDTH and FIT_TIGHT set to true, plus a 100% size on whichever physical property is
     * the inline size for the element's writing mode and text direction.
     */
    private static void addInlineFitStyles(
            final StyleContext styleContext, final List<StyledProperty> list, MappingContext context, DocumentModel destination) {
        // Without a style context the conditions cannot be evaluated, so nothing is added.
        if (styleContext == null) {
            return;
        }
        // body and html are skipped even when every other condition holds.
        if (styleContext.getTagName() != null &&
                (styleContext.getTagName().equalsIgnoreCase("body") || styleContext.getTagName()
                        .equalsIgnoreCase("html"))) {
            return;
        }
        // True when the element's writing mode differs from the writing mode of its block.
        boolean hasInlineRegion =
                styleContext.getWritingMode() != styleContext.getBlockWritingMode();
        // Any float, border, background, margin, padding, box size, radius, position or text
        // format disqualifies the element, so only bare blocks get the fit styles.
        boolean hasNonInlineStyles =
                styleContext.getFloated() || styleContext.hasBorder() || styleContext.hasBackground() ||
                        styleContext.hasMargin() || styleContext.hasPadding()
                        || styleContext.hasBoxSize() || styleContext.hasBorderRadius()   ||
                        styleContext.hasPosition() || styleContext.hasTextFormat() ;
        // Example: a non-nested, non-floated block that is not a table row, has a different
        // writing mode from its block and has none of the styles above qualifies; adding padding
        // alone would stop it.
        boolean isInline =
                !styleContext.isNested() && !styleContext.getFloated() && styleContext.getBlock() &&
                        hasInlineRegion && !styleContext.getTableRow() && !hasNonInlineStyles ;
        if  (isInline) {
            // The logical inline size is mapped through writing mode and direction, so the 100%
            // lands on the physical axis the text runs along.
            PropertyKey inlineSize =
                    LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, styleContext.getWritingMode(),
                            Direction.getDirectionFromString(styleContext.getTextDirection()));
            // One boolean value object is shared by both fit properties.
            PropertyValue2 fitWidth = destination.getValueFactory().createBooleanValue(true);
            list.add(new StyledProperty(PropertyKey.FIT_WIDTH, fitWidth));
            list.add(new StyledProperty(PropertyKey.FIT_TIGHT, fitWidth));
            PropertyValue2 width = destination.getValueFactory().createMeasure(100L, UnitType.UNIT_PERCENT);
            list.add(new StyledProperty(inlineSize, width));
        }

    }

    /**
     * Only img elements are affected; every occurrence of text indent and text color is removed,
     * including duplicates.
     */
    public static void removeTextStyles(final ElementStyle style, final List<StyledProperty> list) {
        if (!"img".equalsIgnoreCase(style.getKey())) {
            return;
        }

        for (PropertyKey textStyle : TEXT_STYLE_PROPERTIES) {
            // Backwards iteration keeps the remaining indices valid as entries are removed.
            for (int i = list.size() - 1; i >= 0; --i) {
                StyledProperty prop = list.get(i);
                if (textStyle.equals(prop.getKey())) {
                    list.remove(prop);
                }
            }
        }
    }

    /*
     * If the element has margin percentage settings, its percentage width and height are converted to viewport
     * units, or set to 100% when they reach the alignment threshold (80% or 70%, according to which margins are set).
     */
    private static void alignToPageEdges(final ElementStyle style, final List<StyledProperty> list, DocumentModel destination,
            final MappingContext context) {
        // Only the presence of the user margin percentage keys matters here, not their values.
        boolean marginLeftSet = false;
        boolean marginRightSet = false;
        boolean marginTopSet = false;
        boolean marginBottomSet = false;
        StyledProperty widthStyle = null;
        StyledProperty heightStyle = null;

        // If width or height appears more than once, the last occurrence is the one adjusted.
        for (StyledProperty styledProperty : list) {
            if (styledProperty.getKey().compareTo(PropertyKey.USER_MARGIN_LEFT_PERCENTAGE) == 0) {
                marginLeftSet = true;
                continue;
            } else if (styledProperty.getKey().compareTo(PropertyKey.USER_MARGIN_TOP_PERCENTAGE) == 0) {
                marginTopSet = true;
                continue;
            } else if (styledProperty.getKey().compareTo(PropertyKey.USER_MARGIN_BOTTOM_PERCENTAGE) == 0) {
                marginBottomSet = true;
                continue;
            } else if (styledProperty.getKey().compareTo(PropertyKey.USER_MARGIN_RIGHT_PERCENTAGE) == 0) {
                marginRightSet = true;
                continue;
            } else if (styledProperty.getKey().compareTo(PropertyKey.WIDTH) == 0) {
                widthStyle = styledProperty;
                continue;
            } else if (styledProperty.getKey().compareTo(PropertyKey.HEIGHT) == 0) {
                heightStyle = styledProperty;
                continue;
            }
        }

        boolean aligned = (marginBottomSet || marginTopSet || marginLeftSet || marginRightSet);

        // Without any percentage margin, width and height are left untouched.
        if (!aligned) {
            return;
        }

        /*
         * If exactly one of two opposing margins is set, the threshold of alignment is HIGH; if neither is set, it is LOW.
         */

        // Adjust percentage width style to viewport units
        alignDimensionToPage(widthStyle, PropertyKey.WIDTH, UnitType.UNIT_VW, marginLeftSet, marginRightSet, destination, list);

        // Adjust percentage height style to viewport units
        alignDimensionToPage(heightStyle, PropertyKey.HEIGHT, UnitType.UNIT_VH, marginTopSet, marginBottomSet, destination, list);
    }

    /**
     * Replaces a percentage dimension with either 100% or the same number in the viewport unit;
     * start and end say whether the leading and trailing margins on this axis are set. When both
     * are set, neither threshold test can pass, so the value is always converted. Example: width
     * 85% with only margin-left set becomes 100%; width 75% with only margin-top set has no margin
     * on its own axis, passes the 70 threshold and becomes 100%; width 75% with only margin-left
     * set becomes 75vw.
     */
    private static void alignDimensionToPage(final StyledProperty dimensionStyle, final PropertyKey dimension, final UnitType scaledUnit,
                                             final boolean start, final boolean end, final DocumentModel destination, final List<StyledProperty> list) {
        if (dimensionStyle == null) {
            return;
        }
        // each style should only have one property value
        PropertyValue2 dimensionStyleValue = dimensionStyle.getValues().get(0);
        // Non-percentage values, such as pixels, keep the original property in place.
        if (UnitType.UNIT_PERCENT != dimensionStyleValue.getMeasure().getUnit()) {
            return;
        }
        double dimensionValue = dimensionStyleValue.getMeasure().getValue();

        // Removing before re-adding moves the adjusted property to the end of the list.
        list.remove(dimensionStyle);
        // && binds tighter than ||, so this reads as (exactly one margin and value at least 80) or
        // (no margin on this axis and value at least 70).
        if ((start ^ end) && dimensionValue >= HIGH_ALIGN_THRESHOLD || (!start && !end) && dimensionValue >= LOW_ALIGN_THRESHOLD) {
            // stretch to the full page dimension
            final PropertyValue2 dimensionPercentage = destination.getValueFactory()
                    .createMeasure(100.0, UnitType.UNIT_PERCENT);
            list.add(new StyledProperty(dimension, dimensionPercentage));
            return;
        }
        PropertyValue2 dimensionPercentage = destination.getValueFactory()
                .createMeasure(dimensionValue, scaledUnit);
        list.add(new StyledProperty(dimension, dimensionPercentage));
    }

    /**
     * Gives a table a BOX_ALIGN taken from an element on the context stack whose align attribute
     * is center, left or right, unless the table's own styles already set one. The stack is walked
     * from its last entry backwards, so the last matching entry wins, and entries with other align
     * values are skipped rather than ending the search.
     */
    static void addTableBoxAlign(final ElementStyle style, final MappingContext context, final List<StyledProperty> styledProps,
            final DocumentModel destination) {

        if (!"table".equalsIgnoreCase(style.getKey())) {
            return;
        }

        // Check if there is any PropertyKey.BOX_ALIGN property
        for (StyledProperty styledProperty : styledProps) {
            if (styledProperty.getKey().equals(PropertyKey.BOX_ALIGN)) {
                return;
            }
        }

        final List<ElementStyle> stack = context.getStyleInfo().getElements();

        if (stack == null) {
            return;
        }

        for (ListIterator<ElementStyle> it = stack.listIterator(stack.size()); it.hasPrevious();) {
            final ElementStyle curr = it.previous();
            if (!curr.getStyles().containsKey(ALIGN_ATTRIBUTE)) {
                continue;
            }
            if (!ALIGN_VALUES.contains(curr.getStyles().get(ALIGN_ATTRIBUTE))) {
                continue;
            }
            final PropertyValue2 boxAlignStringValue = destination.getValueFactory()
                    .createString(curr.getStyles().get(ALIGN_ATTRIBUTE));
            styledProps.add(new StyledProperty(PropertyKey.BOX_ALIGN, boxAlignStringValue));
            return;
        }
    }

    /**
     * For td and th, column spans below 2 are removed: a colspan of 1 is dropped and a colspan of
     * 3 is kept.
     */
    static void removeUnitColumnSpans(final ElementStyle style, final List<StyledProperty> styledProps) {
        if (!"td".equalsIgnoreCase(style.getKey()) && !"th".equalsIgnoreCase(style.getKey())) {
            return;
        }

        List<StyledProperty> toBeRemoved = new ArrayList<StyledProperty>();
        // Check and Normalize PropertyKey.TABLE_COLUMN_SPAN property of table cells
        for (StyledProperty styledProperty : styledProps) {
            if (styledProperty.getKey().equals(PropertyKey.TABLE_COLUMN_SPAN)) {
                List<PropertyValue2> values = styledProperty.getValues();
                // A span with zero or several values ends the method early, so no span collected
                // so far is removed either.
                if (values.size() != 1) {
                    return;
                }
                if (values.get(0).getLong() < 2) {
                    toBeRemoved.add(styledProperty);
                }
            }
        }

        // Collecting first and removing after the loop avoids changing the list while the for-each
        // iterator runs.
        styledProps.removeAll(toBeRemoved);
    }

    /**
     * Returns one entry per key, keeping the last occurrence of each. Because entries are appended
     * while scanning backwards, keys come out in reverse order of their last occurrence: [A1, B,
     * A2] yields [A2, B].
     */
    static List<StyledProperty> mergeDuplicateStyles(final List<StyledProperty> styles) {
        Map<PropertyKey, StyledProperty> styleMap = new HashMap<PropertyKey, StyledProperty>();
        List<StyledProperty> styleList = new ArrayList<StyledProperty>();

        // Loop over the list backwards so the last entry of each key is kept.
        //  Earlier entries with matching keys are dropped, except that composite
        //  sub-values not already set are copied into the kept entry.
        for (int i = styles.size() - 1; i >= 0; --i) {

            StyledProperty styleElement = styles.get(i);

            if (styleMap.containsKey(styleElement.getKey())) {
                // For keep-lines-together composites, sub-keys from the earlier entry fill gaps in
                // the kept entry's composite, which is changed in place, and sub-keys the kept
                // entry already has win. Duplicates of any other key are simply dropped.
                if (StyleConstants.keepLinesTogetherProperties.contains(styleElement.getKey().getPropertyName())) {
                    int size = styleElement.getValues().size();

                    // Composite merging needs exactly one value per entry; otherwise the
                    // IllegalArgumentException propagates out of applyRules.
                    if (size != 1) {
                        throw new IllegalArgumentException("There should not be multiple PropertyValues of composite property.");
                    }

                    PropertyMap compositeMap = styleElement.getValues().get(0).getComposite();

                    for (PropertyKey key : compositeMap.getKeys()) {
                        if (size == 1) {
                            PropertyMap keptMap = styleMap.get(styleElement.getKey()).getValues().get(0).getComposite();
                            if (!keptMap.hasProperty(key)) {
                                keptMap.setProperty(key, compositeMap.getProperty(key));
                            }
                        } else {
                            throw new IllegalArgumentException("There should not be multiple PropertyValues of composite property.");
                        }
                    }
                }
                continue;
            }
            // If no duplication
            styleMap.put(styleElement.getKey(), styleElement);
            styleList.add(styleElement);

        }

        return styleList;
    }

    /*
     * Filters out styles that are not applicable to the element, such as spacing properties explicitly set to zero.
     */
    static List<StyledProperty> filterApplicableStyles(final ElementStyle style, final List<StyledProperty> styles) {
        // Entries that pass keep their original order.
        List<StyledProperty> filteredStyles = new ArrayList<StyledProperty>();

        for (int i = 0; i < styles.size(); i++) {
            StyledProperty styleElement = styles.get(i);
            if (isStyleApplicable(style, styleElement)) {
                filteredStyles.add(styleElement);
            }
        }

        return filteredStyles;
    }

    /**
     * Method returns true if this style is applicable based on a few rules, including desirable style values or inline
     * style elements.
     */
    static boolean isStyleApplicable(final ElementStyle style, final StyledProperty styledProperty) {
        // list containers keep all of their styles
        if (style != null && style.getKey() != null) {
            String key = style.getKey().toLowerCase();
            if ("ol".equals(key) || "ul".equals(key)) {
                return true;
            }
        }
        final boolean isSizeStyle = SPACING_PROPERTIES.contains(styledProperty.getKey().getName());
        if (isSizeStyle) {
            // Only the first value is inspected, as a measure: margin_left 0 is dropped but 0.5 is
            // kept.
            final PropertyValue2 sizeValue = styledProperty.getValues().get(0);

            // skip spacing and size properties set to 0
            if (sizeValue.getMeasure().getValue() == 0.0d) {
                return false;
            }
        }
        return true;
    }

    /**
     * Method returns style values normalized as desirable
     *
     * ie. if opacity value > 1.0 map to 1.0
     */
    static List<StyledProperty> normalizeStyleValues(final List<StyledProperty> styles, DocumentModel
            destination, final ElementStyle style) {
        // Builds a new list in the original order; a clamped opacity gets a new StyledProperty
        // rather than a changed old one.
        List<StyledProperty> normalizedStyles = new ArrayList<StyledProperty>();

        for (StyledProperty styledProperty : styles) {
            // don't add semantic heading level on essentially inline elements
            if (styledProperty.getKey().equals(PropertyKey.SEMANTIC_HEADING_LEVEL) && CssValues.isInlineElement(style)) {
                continue;
            } else if (styledProperty.getKey().equals(PropertyKey.FILL_OPACITY)) {
                // Clamps fill opacity into [0, 1]: 1.4 becomes 1.0, -0.2 becomes 0.0, and 0.6 is
                // kept unchanged.
                if (styledProperty.getValues().get(0).getDouble() > 1.0) {
                    styledProperty = new StyledProperty(styledProperty.getKey(), destination.getValueFactory().createDoubleValue(1.0));
                } else if (styledProperty.getValues().get(0).getDouble() < 0.0) {
                    styledProperty = new StyledProperty(styledProperty.getKey(), destination.getValueFactory().createDoubleValue(0.0));
                }
            }
            normalizedStyles.add(styledProperty);

        }

        return normalizedStyles;
    }
}
