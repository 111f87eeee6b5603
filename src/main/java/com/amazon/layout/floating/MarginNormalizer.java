/*
 * Rewrites container styles in a document model so that each section's smallest positive margins
 * become zero, then rescales percentage margins and indents, and trims oversized negative text
 * indents. visitBorder opens a section and loads per-section minima from the collected document
 * statistics; canVisitBorder closes it and records whether anything changed; canVisitSection turns
 * those records into percentages. Most container visits run the same chain: shift margins of
 * storyline children, rescale percentage margins against the new parent width, delegate to the
 * base visitor, then clip negative indents using an estimated cell width. A stack of list labels
 * feeds that width estimate: visitLabel pushes, canVisitLabel pops, and non-list containers mark
 * the top. Counters gathered along the way are exposed through accessors.
 */
package com.amazon.layout.floating;

import com.amazon.context.factory.SourceMap;
import com.amazon.fixer.collect.PropertyValueStatsMap;
import com.amazon.fixer.collect.StyleValueCollector;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.anchor.Anchor;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.ContainerStyleVisitor;
import com.amazon.math.UnitResolver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import annotation.Accessor;

import org.apache.commons.lang.Validate;

import static com.amazon.yj.container.util.ContainerUtils.MARGIN_PROPERTIES;
import static com.amazon.document.model.enums.PropertyKey.BORDER_WEIGHT_LEFT;
import static com.amazon.document.model.enums.PropertyKey.BORDER_WEIGHT_RIGHT;
import static com.amazon.document.model.enums.PropertyKey.BOX_ALIGN;
import static com.amazon.document.model.enums.PropertyKey.CONV_BODY_MARGIN_LEFT;
import static com.amazon.document.model.enums.PropertyKey.CONV_BODY_MARGIN_LEFT_IMPORTANCE;
import static com.amazon.document.model.enums.PropertyKey.CONV_BODY_MARGIN_RIGHT;
import static com.amazon.document.model.enums.PropertyKey.CONV_BODY_MARGIN_RIGHT_IMPORTANCE;
import static com.amazon.document.model.enums.PropertyKey.FLOAT;
import static com.amazon.document.model.enums.PropertyKey.LIST_INDENT;
import static com.amazon.document.model.enums.PropertyKey.MARGIN_LEFT;
import static com.amazon.document.model.enums.PropertyKey.MARGIN_RIGHT;
import static com.amazon.document.model.enums.PropertyKey.PADDING_LEFT;
import static com.amazon.document.model.enums.PropertyKey.PADDING_RIGHT;
import static com.amazon.document.model.enums.PropertyKey.TEXT_ALIGNMENT;
import static com.amazon.document.model.enums.PropertyKey.TEXT_INDENT;
import static com.amazon.document.model.enums.PropertyKey.WIDTH;
import static com.amazon.document.model.enums.UnitType.UNIT_LINE_HEIGHT;
import static com.amazon.document.model.enums.ValueType.VALUE_TYPE_MEASURE;
import static com.amazon.conversion.errors.MessageCode.YJREADER_CONTROL_FIXER_GENERAL_DEBUG;
import static com.amazon.conversion.errors.MessageCode.YJREADER_CONTROL_INVALID_PARENT_WIDTH;
import static com.amazon.conversion.errors.MessageCode.YJREADER_CONTROL_MARGIN_BLOCK_START_NOT_IN_LH;
import static com.amazon.yj.constants.enums.ConversionUnit.CONVERSION_TO_RELATIVE_UNITS;
import static com.amazon.yj.style2.LogicalProperty.MARGIN_INLINE_START;
import static com.amazon.yj.style2.LogicalProperty.PADDING_INLINE_START;

/**
 * MarginNormalizer is a ContainerStyleVisitor whose objective is to normalize margins of a document. It transforms contents in such a
 * way that the minimum margin of each section becomes zero, and it rescales percentage margins of the descendants to the updated parent widths.
 *
 */
public class MarginNormalizer extends ContainerStyleVisitor
{
    /**
     * Shared static logger; the debug messages below use the general fixer debug code and are
     * prefixed with the section id where one is set.
     */
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /** Map to hold min values for various margin properties */
    private final Map<PropertyKey, Double> minimumValues;

    /** Cache for the newly created styles */
    private final StyleCacheManager styleResolver;

    /** Styles collected from the original document */
    private final StyleValueCollector documentStyles;

    /** Whether there is anything to normalize */
    private boolean normalizing;

    /** Helper member to store section id*/
    private Long sectionId;

    /** List to hold all the sections which were modified */
    private List<Long> normalizedSections;

    /** List to hold all the sections which were skipped as there were no changes to be made to it */
    private List<Long> skippedSections;

    /** List to hold the pending sections */
    private List<Long> pendingSections;

    /** Whether a margin has been changed in the present section */
    private boolean marginChanged;

    /** NodeStack which stores details about list containers' metadata */
    private NodeStack listTracker;

    /**
     * Share of closed sections, from 0 to 100, whose margins were rewritten; recomputed in
     * canVisitSection from the normalized and skipped lists.
     */
    private double normalizedPercent;

    /**
     * Percent of closed sections listed in pendingSections, computed over the same denominator as
     * normalizedPercent.
     */
    private double pendingPercent;

    /**
     * Count of rewritten margins where the container's original CONV_BODY_MARGIN_LEFT exceeded the
     * subtracted section minimum by more than 0.005; held as a double though it grows by one at a
     * time.
     */
    private double overMarginCount;

    /**
     * Mirror of overMarginCount, incremented when the subtracted minimum exceeds the original
     * CONV_BODY_MARGIN_LEFT by more than 0.005.
     */
    private double underMarginCount;

    /**
     * Exposed through isTextIndentFlag and starts false.
     */
    private boolean textIndentFlag;

    /**
     * Number of containers whose negative text-indent was clipped by getCellWidthsByColumns.
     */
    private double textIndentFixCount;

    /**
     * Set once any float's small block-start margin is removed and never reset, so it tells
     * whether the whole visit adjusted at least one float.
     */
    private boolean floatAdjusted;

    /**
     * Counts image containers floated left or right, before any check on their margins.
     */
    private long floatCount;

    /**
     * Subset of floatCount whose style also declares the physical block-start margin.
     */
    private long floatBlockCount;

    /**
     * Subset of floatBlockCount whose block-start margin was in line-height units and below 2, and
     * so was removed.
     */
    private long floatAdjustedCount;

    /**
     * The collector supplies the original per-section statistics and computed styles; the style
     * cache manager returns the style instance that is assigned back to each rewritten container.
     * All counters and lists start empty, and no section is active.
     */
    public MarginNormalizer(final DocumentModel document, final StyleValueCollector collector, final StyleCacheManager styleResolver) {
        super(document);

        this.documentStyles = collector;
        this.styleResolver = styleResolver;

        this.minimumValues = new HashMap<PropertyKey, Double>();
        this.normalizing = false;
        this.sectionId = null;
        this.normalizedSections = new ArrayList<Long>();
        this.skippedSections = new ArrayList<Long>();
        this.pendingSections = new ArrayList<Long>();
        this.normalizedPercent = 0.0;
        this.pendingPercent = 0.0;
        this.overMarginCount = 0.0;
        this.textIndentFixCount = 0.0;
        this.underMarginCount = 0.0;
        this.textIndentFlag = false;
        this.floatCount = 0L;
        this.floatBlockCount = 0L;
        this.floatAdjustedCount = 0L;
        this.floatAdjusted = false;

        // Stack of list label containers that getCellWidth reads to correct width estimates inside
        // lists.
        this.listTracker = new NodeStack();
    }

    @Override
    public boolean visitBorder(final Section section) {
        // Starts a section: reset the per-section change flag, remember the id for logs and
        // bookkeeping, and drop minima from the previous section so none carry over.
        this.marginChanged = false;
        this.sectionId = section.getId();
        this.minimumValues.clear();

        // Statistics are keyed by this section in the collector's saved states; the loop below
        // dereferences them directly, so every visited section needs an entry.
        final PropertyValueStatsMap stats = documentStyles.getSavedStates().get(section);

        logMinValues(stats, true);

        for (final PropertyKey property : MARGIN_PROPERTIES) {
            // Takes the smaller of the recursive and non-recursive minimum. Example: a recursive
            // minimum of 5 and a non-recursive one of 3 give 3, which is later subtracted from
            // every eligible margin in the section.
            double minValue = Math.min(stats.getMinValue(property, true), stats.getMinValue(property, false));

            // A zero minimum needs no shift and a negative one would push margins outward, so only
            // positive values are kept as amounts to subtract.
            if (minValue == 0.0) {
                logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", Min value for " + property + " is zero. so not normalizing "
                        + property);
            } else if (minValue < 0.0) {
                logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", Min value for " + property + " is negative at:" + minValue
                        + ". so not normalizing " + property);
            } else {
                logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", " + property
                        + " is eligible to be normalized by value:" + minValue);
                this.minimumValues.put(property, minValue);
            }
        }

        // With no positive minimum the section is still visited (true is returned), but
        // computeStyleEventsUnused returns at once for its containers.
        if (this.minimumValues.isEmpty()) {
            logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Nothing to normalize for section:" + sectionId);
            return true;
        }

        // Latched for the whole visit; no shown code sets it back to false, so describeCacheSizes
        // reports whether any section had something to normalize.
        this.normalizing = true;

        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Using V2 logic for normalizing section:" + sectionId);

        return true;
    }

    @Override
    public boolean canVisitLabel(TextGroupContainer label) {
        // Pops the entry that visitLabel pushed, keeping the list stack in step with label
        // nesting.
        listTracker.pop();
        return super.canVisitLabel(label);
    }

    @Override
    public boolean canVisitLink(ScrollableContainer link) {
        // A link visited under an unmarked list entry marks the top, which switches getCellWidth
        // to its LIST_INDENT branch.
        getCellWidthFromStyle(link);
        return super.canVisitLink(link);
    }

    @Override
    public boolean canVisitBorder(final Section section) {
        // Closes the section: file its id as normalized or skipped depending on whether any margin
        // was rewritten, then clear state so the next section starts fresh.
        if (marginChanged) {
            this.normalizedSections.add(sectionId);
        } else {
            this.skippedSections.add(sectionId);
        }

        sectionId = null;
        marginChanged = false;

        return true;
    }

    @Override
    public boolean canVisitSection(final ReadingOrder readingOrder) {
        // Example: 3 normalized and 1 skipped section give 3 * 100 / 4 = 75.0. The cast to double
        // makes the division of the list sizes floating-point.
        normalizedPercent = (this.normalizedSections.size() * 100.0) / ((double) this.normalizedSections.size() + this.skippedSections.size());
        // Uses the same denominator as above, so both percentages are relative to all closed
        // sections and not to pendingSections alone.
        pendingPercent = (this.pendingSections.size() * 100.0) / ((double) this.normalizedSections.size() + this.skippedSections.size());
        return true;
    }

    private void logMinValues(final PropertyValueStatsMap stats, final boolean recursive) {
        // Debug output only: reports the minimum of each margin-related property for the given
        // recursion flag, and whether the section holds a centered text alignment, without
        // changing any state.
        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", Min Val for " + CONV_BODY_MARGIN_LEFT.getName() + ":"
                + stats.getMinValue(CONV_BODY_MARGIN_LEFT, recursive));
        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", Min Val for " + CONV_BODY_MARGIN_RIGHT.getName() + ":"
                + stats.getMinValue(CONV_BODY_MARGIN_RIGHT, recursive));
        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", Min Val for " + MARGIN_LEFT.getName() + ":"
                + stats.getMinValue(MARGIN_LEFT, recursive));
        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", Min Val for " + MARGIN_RIGHT.getName() + ":"
                + stats.getMinValue(MARGIN_RIGHT, recursive));
        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", Min Val for " + TEXT_INDENT.getName() + ":"
                + stats.getMinValue(TEXT_INDENT, recursive));
        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Section:" + sectionId + ", isSectionCenterAligned:"
                + stats.containsValue(TEXT_ALIGNMENT, valueFactory.createStringValue("center"), false));
    }

    /**
     * Normalizes the margins of a child of the storyline by the smallest margin found for each margin property in the section, and sets the
     * resulting style on the container.
     *
     * @param container
     *            container whose margins are normalized
     */
    private void computeStyleEventsUnused(final Container2 container) {
        // Returns early when the current section has no positive minimum, so no style is copied.
        if (minimumValues.isEmpty()) {
            return;
        }

        final Container2 parent = container.getParent();
        // Only direct children of the storyline are shifted; deeper descendants keep their margins
        // and are handled by scaleWidths instead.
        if (parent == null) {// Do not normalize root
            return;
        } else if (parent.getContainerType() != ElementType2.STORYLINE) {// Only normalize for children of storyline
            return;
        }

        final ViewSource style = container.getStyleSheet();
        // Validate.notNull throws IllegalArgumentException if a storyline child reaching this
        // point has no style sheet.
        Validate.notNull(style, "Style cannot be null as it should have a margin if this branch is reached");

        PropertyMap properties = style.getDescriptor();

        Set<PropertyKey> keys = new HashSet<PropertyKey>();

        // Starts from all MARGIN_PROPERTIES and removes margin-left or margin-right when this
        // style flags them as important.
        collectNormalizableMargins(properties, keys);

        if (keys.isEmpty()) {
            return;
        }

        // Changes go to a copy with a default name, so the original style stays unchanged for any
        // other container that shares it.
        ViewSource adjustedStyle = YjStyleUtils.createStyleWithDefaultName(style, document);

        final ElementType2 type = container.getContainerType();

        // Centering is evaluated on the copy before margins are shifted, so it sees the original
        // margins; it is skipped when a box alignment is already set or the container is a table.
        if (adjustedStyle.getDescriptor().getProperty(PropertyKey.BOX_ALIGN) == null && type != ElementType2.TABLE) {
            visitEventNode(adjustedStyle);
        }

        MeasureValue measure;

        for (PropertyKey property : keys) {
            PropertyValue2 propertyValue = style.getDescriptor().getProperty(property);

            if (propertyValue == null) {
                continue;
            }

            // Margin values must be measures; any other value type makes Validate.isTrue throw.
            Validate.isTrue(propertyValue.getType() == VALUE_TYPE_MEASURE, "Property type should be measure for margin normalization");

            measure = propertyValue.getMeasure();
            UnitType unitType = measure.getUnit();

            // Non-percent margins are logged but still processed: the amount is shifted unchanged
            // and written back with the percent unit.
            if (unitType != UnitType.UNIT_PERCENT) {
                LogShortcuts.log(property == MARGIN_LEFT ? MessageCode.YJREADER_CONTROL_MARGIN_LEFT_NOT_IN_PERCENTAGE
                        : MessageCode.YJREADER_CONTROL_MARGIN_RIGHT_NOT_IN_PERCENTAGE, new String[]{});
                unitType = UnitType.UNIT_PERCENT;
            }

            // Example: a margin of 8 with a section minimum of 3 gives 5. Null means this property
            // had no positive minimum in the section, so it is left alone.
            Double normalizedMargin = computeNormalizedMargin(property, measure);

            if (normalizedMargin == null) {
                continue;
            }

            // Rounds to three decimals, half-up; a result such as 0.0004 becomes 0.000, and the
            // property is removed instead of keeping a near-zero margin.
            if ((new BigDecimal(normalizedMargin.doubleValue()).setScale(3, RoundingMode.HALF_UP)).doubleValue() == 0) {
                adjustedStyle.getDescriptor().removeProperty(property);
            } else {
                adjustedStyle.getDescriptor().setProperty(property, valueFactory.createDoubleValueWithUnit((normalizedMargin), unitType));
            }

            // Any processed margin marks the section as normalized and lets scaleWidths run for
            // later containers in it.
            marginChanged = true;

            // measure minus normalizedMargin equals the section minimum, so this compares the
            // container's original computed CONV_BODY_MARGIN_LEFT with the amount subtracted.
            // Example: an original 4 against a minimum of 3 gives a diff of 1, counted as
            // over-margin; the 0.005 tolerance ignores rounding noise. The same left value is read
            // for both margin keys.
            Double absoluteLeft = documentStyles.getContainerStyles().get(container).getProperty(PropertyKey.CONV_BODY_MARGIN_LEFT).getMeasure().getAmount();
            Double absoluteNormalized = (measure.getAmount() - normalizedMargin);
            double diff = absoluteLeft - absoluteNormalized;

            if (diff > 0.005) {
                overMarginCount += 1;
            }

            diff = absoluteNormalized - absoluteLeft;

            if (diff > 0.005) {
                underMarginCount += 1;
            }
        }

        // The cache manager supplies the style instance stored on the container.
        container.setStyleSheet(styleResolver.getCachedStyle(adjustedStyle));
    }

    private Double computeNormalizedMargin(final PropertyKey property, final MeasureValue measure) {
        // Subtracts the section minimum; an absent minimum yields null rather than zero, so
        // callers can skip the property.
        final Double value = minimumValues.get(property);
        return value == null ? null : (measure.getAmount() - value);
    }

    /**
     * Collects Margin properties that are eligible to be normalized. Margin properties which are marked as important are not normalizeable
     * 
     * @param properties
     *            Properties of css
     * @param keys
     *            Out property keys which are eligible for normalization
     */
    private void collectNormalizableMargins(final PropertyMap properties, final Set<PropertyKey> keys) {
        // The set is refilled on every call; importance flags can remove only margin-left and
        // margin-right, never the other margin properties.
        keys.addAll(MARGIN_PROPERTIES);

        if (properties.hasProperty(CONV_BODY_MARGIN_LEFT_IMPORTANCE)) {
            logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Not normalizing margin left as it is marked as important");
            keys.remove(MARGIN_LEFT);
        }
        if (properties.hasProperty(CONV_BODY_MARGIN_RIGHT_IMPORTANCE)) {
            logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, "Not normalizing margin right as it is marked as important");
            keys.remove(MARGIN_RIGHT);
        }
    }

    /**
     * Computes and sets "center" for box-align property on current node if it's horizontally symmetric relative to its parent
     * 
     * @param style
     *            style source to be modified
     */
    private void visitEventNode(ViewSource style) {
        PropertyMap properties = style.getDescriptor();
        PropertyValue2 marginLeft = properties.getProperty(MARGIN_LEFT);
        PropertyValue2 marginRight = properties.getProperty(MARGIN_RIGHT);
        PropertyValue2 width = properties.getProperty(WIDTH);
        PropertyValue2 borderLeft = properties.getProperty(BORDER_WEIGHT_LEFT);
        PropertyValue2 borderRight = properties.getProperty(BORDER_WEIGHT_RIGHT);
        PropertyValue2 paddingLeft = properties.getProperty(PADDING_LEFT);
        PropertyValue2 paddingRight = properties.getProperty(PADDING_RIGHT);
        ViewSource newSource = null;
        ViewSource caseSource = null;
        Double total = new Double(0);

        // Left margin, right margin and width must all be present, otherwise nothing is set.
        if (marginLeft != null && marginRight != null && width != null) {
            Double left = marginLeft.getMeasure().getAmount();
            Double right = marginRight.getMeasure().getAmount();

            // A side's padding is added only when that side's border is also present.
            if (borderLeft != null) {
                // Borders and paddings resolve with zero error values; the width below uses the
                // default error map.
                total += toRelativeValue(borderLeft, DefaultErrorValues.ZERO_ERROR_VALUES);
                if (paddingLeft != null) {
                    total += toRelativeValue(paddingLeft, DefaultErrorValues.ZERO_ERROR_VALUES);
                }
            }
            if (borderRight != null) {
                total += toRelativeValue(borderRight, DefaultErrorValues.ZERO_ERROR_VALUES);
                if (paddingRight != null) {
                    total += toRelativeValue(paddingRight, DefaultErrorValues.ZERO_ERROR_VALUES);
                }
            }

            total += toRelativeValue(width, DefaultErrorValues.DEFAULT_ERROR_VALUES);

            // Requires exactly equal margin amounts and a total covering at least 99 percent.
            // Example: margins of 10 and 10 with a width of 80 give 100, so box-align becomes
            // center; margins of 10 and 12 never qualify. The margins are added as raw amounts,
            // without conversion.
            if (Double.compare(left, right) == 0 && (total + left + right) >= 99) {
                PropertyValue2 value = valueFactory.createStringValue("center");
                style.getDescriptor().setProperty(BOX_ALIGN, value);
            }
        }
    }

    /**
     * Resolves a measure to its relative floating point value
     *
     * @param prop
     *            PropertyValue2 to be interpreted
     * @param errorValuesMap
     *            Map for keeping the error values
     * 
     * @return Double representation of the relative value
     */
    private Double toRelativeValue(PropertyValue2 prop, Map<MessageCode, Double> errorValuesMap) {
        UnitType unitType = prop.getMeasure().getUnit();
        // Percent values pass through unchanged; other units go through UnitResolver at the dpi of
        // the relative-units conversion, and the first element of its result is used.
        if (unitType == UnitType.UNIT_PERCENT) {
            return prop.getMeasure().getAmount();
        } else {
            return UnitResolver.resolveWidthWithMap(prop.getMeasure().getAmount(), unitType, null, CONVERSION_TO_RELATIVE_UNITS.getDpi(), false,
                    errorValuesMap).getFirst();
        }
    }

    private void scaleWidths(Container2 container, final List<PropertyKey> propertiesToNormalize) {
        // The root has no parent width to rescale against.
        if (container.getParent() == null) {
            return;
        }

        // marginChanged is per section, so no container is rescaled until some container in the
        // current section has had a margin rewritten.
        if (marginChanged == false) {
            return;
        }

        final ViewSource style = container.getStyleSheet();

        if (style == null) {
            return;
        }

        ViewSource adjustedStyle = style;

        for (PropertyKey property : propertiesToNormalize) {
            // Only the first value returned for each key is rescaled.
            ArrayList<PropertyValue2> valueList = YjStyleUtils.getValuesForKey(property, adjustedStyle.getDescriptor());

            if (valueList == null || valueList.size() == 0) {
                continue;
            }

            final MeasureValue measureProperty = valueList.get(0).getMeasure();
            UnitType unitType = measureProperty.getUnit();

            // Absolute units do not depend on the parent width, so only percentages are rescaled.
            if (unitType != UnitType.UNIT_PERCENT) {
                continue;
            }

            // The original parent width comes from the collector's styles and the new one from
            // this visitor's getContainerStyles(); Validate throws if either parent entry is
            // missing.
            final ComputedStyle originalParentComputedStyle = documentStyles.getContainerStyles().get(container.getParent());
            Validate.notNull(originalParentComputedStyle, "originalParentComputedStyle should not be null");
            final MeasureValue originalParentWidthProperty = originalParentComputedStyle.getProperty(PropertyKey.WIDTH).getMeasure();

            final ComputedStyle newParentComputedStyle = getContainerStyles().get(container.getParent());
            Validate.notNull(newParentComputedStyle, "newParentComputedStyle should not be null");

            MeasureValue newParentWidthProperty = newParentComputedStyle.getProperty(PropertyKey.WIDTH).getMeasure();

            // A zero new parent width would make the division below divide by zero, so it is
            // logged and replaced in the parent's computed style by 3.0 in the same unit.
            if (newParentWidthProperty.getAmount() == 0) {
                Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                LogShortcuts.log(YJREADER_CONTROL_INVALID_PARENT_WIDTH, anchor.resolve(), new String[]{});
                newParentComputedStyle.getProperties().remove(PropertyKey.WIDTH);
                newParentComputedStyle.setProperty(PropertyKey.WIDTH, valueFactory.createDoubleValueWithUnit(3.0, newParentWidthProperty.getUnit()));
                newParentWidthProperty = newParentComputedStyle.getProperty(PropertyKey.WIDTH).getMeasure();
            }

            // Keeps the absolute size constant. Example: a margin of 10% with an original parent
            // width of 80 and a new parent width of 100 becomes 10 * 80 / 100 = 8%.
            final double newValue = (measureProperty.getAmount() * originalParentWidthProperty.getAmount()) / newParentWidthProperty.getAmount();

            // Each rescaled key copies the style again, so the copies chain and later keys see the
            // earlier updates.
            adjustedStyle = YjStyleUtils.createStyleWithDefaultName(adjustedStyle, document);
            adjustedStyle.getDescriptor().setProperty(property, this.valueFactory.createDoubleValueWithUnit(newValue, measureProperty.getUnit()));

            if (Math.abs(newValue - measureProperty.getAmount()) > 0.005) {
                logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, container.getId() + ":" + property.getName() + " has been updated. Original:"
                        + measureProperty.getAmount() + ", new value : " + newValue);
            }
        }

        // Runs even when no key was rescaled; the original style then goes through the cache.
        container.setStyleSheet(styleResolver.getCachedStyle(adjustedStyle));
    }

    /**
     * Some cases, text-indent value could be negative and greater than the width of the cell. In this method, we tend to find such values and clip them
     * to the max possible value
     * 
     * @param container
     *            Table cell or any of its children
     */
    private void getCellWidthsByColumns(Container2 container) {

        if (container.getParent() == null) {
            return;
        }

        final ViewSource style = container.getStyleSheet();

        // Only containers whose own style declares text-indent are considered.
        if (style == null) {
            return;
        } else if (!style.getDescriptor().hasProperty(TEXT_INDENT)) {
            return;
        }

        // Reads the computed indent from this visitor's styles without a null check; the visit
        // methods call this after the base visit.
        final Double textIndentValue = this.getContainerStyles().get(container).getProperty(TEXT_INDENT).getMeasure().getAmount();
        if (textIndentValue >= 0.0) {
            return;
        }

        Double containingBlockWidth = getCellWidth(container);
        // Continues only when the negative indent is at least as large as the estimated width,
        // that is, when it would pull text past the start of the cell.
        if (containingBlockWidth + textIndentValue > 0.0) {
            return;
        }

        // Example: a width of 20 and an indent of -30 give a ratio of (20 - 30) / -30 = 1/3, and a
        // declared indent of -30 becomes -30 - (-10) = -20, equal in size to the width. A width
        // exactly equal to the indent gives a ratio of 0 and returns.
        double ratioToScale = (containingBlockWidth + textIndentValue) / textIndentValue;
        if (ratioToScale <= 0.0) {
            return;
        }

        ViewSource adjustedStyle = YjStyleUtils.createStyleWithDefaultName(style, document);
        MeasureValue measureProperty = style.getDescriptor().getProperty(TEXT_INDENT).getMeasure();

        // The ratio is applied to the declared amount, so the declared unit is kept while its size
        // is scaled.
        double newValue = (measureProperty.getAmount() - (measureProperty.getAmount() * ratioToScale));
    
        // A result that rounds to zero at three decimals, half-up, removes the property.
        if (((new BigDecimal(newValue)).setScale(3, RoundingMode.HALF_UP)).doubleValue() == 0) {
            adjustedStyle.getDescriptor().removeProperty(TEXT_INDENT);
        } else {
            adjustedStyle.getDescriptor().setProperty(TEXT_INDENT, valueFactory.createDoubleValueWithUnit(newValue, measureProperty.getUnit()));
        }

        logger.debug(YJREADER_CONTROL_FIXER_GENERAL_DEBUG, container.getId() + " Text indent has been sanitized. Original:" + measureProperty.getAmount()
                + ", new value : " + newValue);

        textIndentFixCount += 1.0;

        container.setStyleSheet(styleResolver.getCachedStyle(adjustedStyle));
    }

    /**
     * Gets an estimate of the width of the cell or any of its children
     * 
     * @param container
     *            Table cell or any one of its children
     */
    private Double getCellWidth(Container2 container) {
        // The estimate is the inline-start margin plus, except for list content, the inline-start
        // padding; logical sides are mapped to physical ones from the container's writing mode and
        // bidi direction. The container's computed style is read without a null check.
        ComputedStyle containerStyle = getContainerStyles().get(container);
        WritingMode descendantsWritingMode = ContainerUtils.getWritingMode(container, document);
        Direction descendantsDirection = ContainerUtils.getBidiDirection(container, document.getDirection());
        PropertyKey marginProperty = LogicalPropertyMapper.toPhysicalProperty(MARGIN_INLINE_START, descendantsWritingMode, descendantsDirection);

        // margin at the inline start
        double totalWidth = 0;
        if (containerStyle.getProperties().contains(marginProperty)) {
            totalWidth += containerStyle.getProperty(marginProperty).getMeasure().getAmount();
        }

        // List would only have the inline start margin
        if (container.getContainerId() == ContentKind.CONTENT_LIST) {
            return totalWidth;
        }

        // Inline start padding except in case of list container
        PropertyKey paddingProperty = LogicalPropertyMapper.toPhysicalProperty(PADDING_INLINE_START, descendantsWritingMode, descendantsDirection);
        if (containerStyle.getProperties().contains(paddingProperty)) {
            totalWidth += containerStyle.getProperty(paddingProperty).getMeasure().getAmount();
        }

        // If we are looking at a list item container, we need to get the content width of list container
        // which is margin(item at start) + padding(item at start)
        if (listTracker.hasEntries() && listTracker.peek() != null) {
            Container2 listItemContainer = listTracker.peek();

            if (!listTracker.isTopMarked()) {
                ComputedStyle listItemContainerStyle = getContainerStyles().get(listItemContainer);

                ComputedStyle parentContainerStyle = getContainerStyles().get(listItemContainer.getParent());

                double itemMarginValue = 0;
                if (listItemContainerStyle.getProperties().contains(marginProperty)) {
                    itemMarginValue = listItemContainerStyle.getProperty(marginProperty).getMeasure().getAmount();
                }

                double itemPaddingValue = 0;
                if (parentContainerStyle.getProperties().contains(paddingProperty)) {
                    itemPaddingValue = parentContainerStyle.getProperty(paddingProperty).getMeasure().getAmount();
                }

                if ((totalWidth - (itemMarginValue + itemPaddingValue)) >= 0) {
                    totalWidth = totalWidth - (itemMarginValue + itemPaddingValue);
                }
            } else {
                // A marked top means non-list content was entered, so the item's LIST_INDENT is
                // added; it is read from the item's debug info map, not from its style, and
                // resolved with default error values.
                PropertyMap pMap = listItemContainer.getDebugInfo();
                if (pMap.hasProperty(LIST_INDENT)) {
                    PropertyValue2 indentValue = pMap.getProperty(LIST_INDENT);
                    totalWidth += toRelativeValue(indentValue, DefaultErrorValues.DEFAULT_ERROR_VALUES);
                }
            }
        }
        return totalWidth;
    }

    /**
     * Marks the top of the list tracker when a non-list container is visited while the top is not yet marked
     * 
     * @param container
     *            Container to be tracked
     */
    private void getCellWidthFromStyle(Container2 container) {
        // Null containers are ignored.
        if (container == null) {
            return;
        }

        // Only a non-list container marks an unmarked top; list content leaves it unmarked, and a
        // top that is already marked is left as is.
        if (listTracker.hasEntries() && !listTracker.isTopMarked()) {
            if (container.getContainerId() != ContentKind.CONTENT_LIST) {
                listTracker.markTop();
            }
            return;
        }
    }

    @Override
    public boolean visitElement(final LayoutContainer container) {
        // The order matters: shifting runs before rescaling so scaleWidths sees marginChanged for
        // the current section, and indent clipping comes after the base visit because it reads
        // this container's computed style.
        computeStyleEventsUnused((Container2) container);
        scaleWidths((Container2) container, MARGIN_PROPERTIES2);
        super.visitElement(container);
        getCellWidthsByColumns((Container2) container);
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitLink(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitText(ButtonContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitText(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitLabel(TextGroupContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitLabel(container);
        // The label is pushed after its base visit and before indent clipping; canVisitLabel pops
        // it.
        listTracker.push(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitGroup(ItemHolder container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitGroup(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitTable(TextSpanContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitTable(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitCell(GridContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitCell(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitSpacer(ImageContainer container) {
        // Image containers skip scaleWidths; instead they get float margin cleanup, may mark the
        // list top, and have their container style removed last.
        computeStyleEventsUnused(container);
        super.visitSpacer(container);
        getCellWidthsByColumns(container);
        adjustFloatMargin(container);
        getCellWidthFromStyle(container);
        removeContainerStyle((Container2) container);
        return true;
    }

    private void adjustFloatMargin(ImageContainer container) {
        // Only containers floated left or right are handled, compared without regard to case;
        // containers without a style or a float return early.
        final ViewSource style = container.getStyleSheet();
        if (style == null) {
            return;
        }

        PropertyValue2 value = style.getDescriptor().getProperty(FLOAT);
        if (value == null || (!value.getString().equalsIgnoreCase("left") && !value.getString().equalsIgnoreCase("right"))) {
            return;
        }

        ++floatCount;

        ViewSource adjustedStyle;
        // Map the margin block start
        final PropertyKey marginBlockStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START,
                ContainerUtils.getWritingMode(container, document), ContainerUtils.getBidiDirection(container, document.getDirection()));

        // Reads the physical block-start margin mapped above; floats without it stop here after
        // being counted.
        PropertyValue2 marginValue = style.getDescriptor().getProperty(marginBlockStart);
        if (marginValue == null) {
            return;
        }

        ++floatBlockCount;

        UnitType unitType = marginValue.getMeasure().getUnit();

        // Margins in units other than line height are logged with the container's source anchor
        // and left unchanged.
        if (!UNIT_LINE_HEIGHT.equals(unitType)) {
            Anchor anchor = SourceMap.getInstance().createSource(container, 0);
            LogShortcuts.log(YJREADER_CONTROL_MARGIN_BLOCK_START_NOT_IN_LH, anchor.resolve(), new String[]{});
            return;
        }

        // Example: a margin of 1.5 line heights is removed from a copied style; 2 or more is kept.
        if (marginValue.getMeasure().getAmount() < 2) {
            adjustedStyle = YjStyleUtils.createStyleWithDefaultName(container.getStyleSheet(), document);
            // Remove property
            adjustedStyle.getDescriptor().removeProperty(marginBlockStart);
            container.setStyleSheet(styleResolver.getCachedStyle(adjustedStyle));
            ++floatAdjustedCount;
            floatAdjusted = true;
        }
    }

    @Override
    public boolean visitDivider(MarkerContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitDivider(container);
        getCellWidthsByColumns(container);
        // Dividers go through the full chain like other containers, then have their container
        // style removed.
        removeContainerStyle(container);
        return true;
    }

    @Override
    public boolean visitShape(LayoutAwareContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitShape(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitGrid(FrameContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitGrid(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitBox(ListContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitBox(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Override
    public boolean visitRow(SlotContainer container) {
        computeStyleEventsUnused(container);
        scaleWidths(container, MARGIN_PROPERTIES2);
        super.visitRow(container);
        getCellWidthsByColumns(container);
        return true;
    }

    @Accessor
    public boolean describeCacheSizes() {
        // Returns the normalizing flag, which becomes true once any section had a positive
        // minimum.
        return this.normalizing;
    }

    @Accessor
    public double getNormalizedPercent() {
        return normalizedPercent;
    }

    @Accessor
    public double getPendingPercent() {
        return pendingPercent;
    }

    @Accessor
    public double getOverMarginCount() {
        return overMarginCount;
    }

    @Accessor
    public double getUnderMarginCount() {
        return underMarginCount;
    }

    @Accessor
    public boolean isTextIndentFlag() {
        return textIndentFlag;
    }

    @Accessor
    public double getTextIndentFixCount() {
        return textIndentFixCount;
    }

    @Accessor
    public boolean isFloatAdjusted() {
        return floatAdjusted;
    }

    @Accessor
    public long getFloatCount() {
        return floatCount;
    }

    @Accessor
    public long getFloatBlockCount() {
        return this.floatBlockCount;
    }

    @Accessor
    public long getFloatAdjustedCount() {
        return floatAdjustedCount;
    }

    /**
     * Keys rescaled by scaleWidths on every container type except images; the list is
     * unmodifiable, so changing it means editing the initializer.
     */
    private static final List<PropertyKey> MARGIN_PROPERTIES2;

    static {
        final List<PropertyKey> list = new ArrayList<PropertyKey>() {
            {
                add(MARGIN_LEFT);
                add(MARGIN_RIGHT);
                add(TEXT_INDENT);
            }
        };

        MARGIN_PROPERTIES2 = Collections.unmodifiableList(list);
    }
}
