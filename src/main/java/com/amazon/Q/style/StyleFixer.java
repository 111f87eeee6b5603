/*
 * Corrects a book's styles toward its most common values. applyFixups maps the requested fixup
 * types to property keys and drops the color and float keys. It then walks the document tree once
 * with a StyleValueCollector to find the most common computed style. Next it builds one visitor
 * per requested fixup family and runs them all over a freshly built tree. Last it writes the fixed
 * most common values into the document-level properties and records metrics. allPropertiesPresent
 * is set by applyFixups and read later by reportMarginMetrics, so the reporting path relies on
 * applyFixups having run first in the same call.
 */
package com.amazon.Q.style;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.fixer.state.FixerState;
import com.amazon.fixer.constants.FixerConstants;
import com.amazon.fixer.collect.StyleValueCollector;
import com.amazon.layout.floating.ColorFixupVisitor;
import com.amazon.layout.floating.ContrastFixer;
import com.amazon.layout.floating.FloatRightToBlockVisitor;
import com.amazon.layout.floating.MarginNormalizer;
import com.amazon.layout.floating.StyleFixer2;
import com.amazon.Q.font.fallback.FontFamilyFixer;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleView;
import com.amazon.yj.style.computed.WritableStyleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * The Class StyleFixer.
 */
public class StyleFixer {
    
    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(StyleFixer.class);

    /**
     * Message logger used only for the line-height decisions in fixPropertyValue; per-fixup
     * outcomes go to metricsProfiler instead.
     */
    private static final Logger2 metricsLog = MessageLoaderFactory.getInstance();
    /**
     * Key for storing most common computed style properties in settings.
     */
    private static final String MOST_COMMON_STYLE_KEY =
            "most-common-computed-style";

    /** The sdk. */
    private final DocumentModel sdk;

    /** The fixer configuration. */
    private final FixerState config;

    /** Whether properties for margin normalization are present */
    private boolean allPropertiesPresent;

    /**
     * Receives a flag or a value for each fixup outcome, from fixPropertyValue and from the report
     * methods after the visitors have run.
     */
    private final MetricsRecorder metricsProfiler;
    private final ActivityContext conversionContext;
    /**
     * Instantiates a new style fixer.
     *
     * @param sdk
     *            the sdk
     * @param fixerConfig
     *            the fixer configuration
     * @param metricsProfiler profiler for metrics collection
     * @param conversionContext {@link ActivityContext} for conversion
     */
    public StyleFixer(DocumentModel sdk, FixerState fixerConfig, final MetricsRecorder metricsProfiler,
                      final ActivityContext conversionContext) {
        // Each check throws NullPointerException with its message, so a half-built fixer is never
        // returned.
        Validate.notNull(sdk, "SDK instance can not be null when creating style fixer");
        Validate.notNull(fixerConfig, "Input Config object cannot be null");
        Validate.notNull(metricsProfiler, "metricsProfiler cannot be null");
        Validate.notNull(conversionContext, "conversionContext cannot be null");
        this.sdk = sdk;
        this.config = fixerConfig;
        this.metricsProfiler = metricsProfiler;
        this.conversionContext = conversionContext;
    }

    /**
     * Apply fixups for given fixup types.
     *
     * @param fixupTypes
     *            the fixup types
     */
    public void applyFixups(List<FixupType> fixupTypes) {
        // A null list throws NullPointerException and an empty one IllegalArgumentException, both
        // before any tree is built.
        Validate.notEmpty(fixupTypes, "Style fixup types can not be empty");
        List<PropertyKey> allProps = FixupType.getYJPropertyNames(fixupTypes);
        // excluded is a separate copy, so allProps still holds the color and float keys for the
        // margin check below.
        List<PropertyKey> excluded = excludeColorProperties(allProps);
        // True only when the requested keys include every key in FixerConstants.MARGIN_PROPERTIES;
        // reportMarginMetrics emits nothing when this is false.
        allPropertiesPresent = allProps.containsAll(FixerConstants.MARGIN_PROPERTIES);
        // The configuration's enabled flag decides whether per-container note styles are built in
        // fixStyle.
        boolean enabled = config.getEnabled();
        // When every requested type maps to a color or float key, excluded is empty and no value
        // collection or fixup runs at all, including the color and float fixups.
        if (!excluded.isEmpty()) {
            StyleValueCollector collector =
                    new StyleValueCollector(sdk, excluded, allPropertiesPresent);
            fixStyle(collector, fixupTypes, enabled);
        }
    }


    /**
     * Fix style.
     *
     * @param valueCollector
     *            the value collector
     * @param fixupTypes
     *            the fixup types
     * @param isNoteEnabled
     *            whether note styles are built
     */
    private void fixStyle(StyleValueCollector valueCollector, List<FixupType> fixupTypes,
            boolean isNoteEnabled) {
        // Fills the collector by walking the document tree; the same collector instance comes
        // back, now holding counts and computed styles.
        valueCollector = collectValues(valueCollector, valueCollector.getProperties());
        ComputedStyle mostCommonStyle = valueCollector.computeMostCommonStyle();

        // Per-container styles for notes, or an empty map, so StyleFixer2 always receives a
        // non-null map.
        HashMap<Container2, ComputedStyle> noteStyles;
        if (isNoteEnabled) {
            noteStyles = valueCollector.buildNoteStyles();
        } else {
            noteStyles = new HashMap<>();
        }
        List<FixupType> remainingFixupTypes = new ArrayList<FixupType>();
        // With no most common style, only the requested types that also appear in
        // FixerConstants.MARGIN_FIXUPS go on; for example FONT_SIZE_FIXUP is dropped while a
        // listed margin type is kept.
        if (mostCommonStyle.size() == 0) {
            for (FixupType ft : FixerConstants.MARGIN_FIXUPS) {
                if (fixupTypes.contains(ft)) {
                    remainingFixupTypes.add(ft);
                }
            }
        } else {
            // Aliases the caller's list rather than copying it; nothing below adds to or removes
            // from it.
            remainingFixupTypes = fixupTypes;
        }

        // Returning here also skips recordMostCommonStyle, so no most-common-style metadata is
        // written when nothing will be fixed.
        if (remainingFixupTypes.size() == 0) {
            return; // nothing to fixup
        }

        recordMostCommonStyle(mostCommonStyle);
        // The property-key list passed here has its color, margin and float keys removed in place
        // before StyleFixer2 sees it.
        createAndApplyFixups(mostCommonStyle, noteStyles,
                valueCollector.getComputedStyles(), remainingFixupTypes, valueCollector.getProperties(),
                valueCollector);

        // Runs after the visitors so the document-wide defaults are set last; an empty style has
        // no values to apply.
        if (mostCommonStyle.size() > 0) {
            applyMostCommonValues(mostCommonStyle, valueCollector.getProperties());
        }
    }

    /**
     * Removes the font color, color and float properties.
     * 
     * @param propertyNames
     *            the property names
     * 
     * @return list of properties, minus color and float properties.
     */
    private List<PropertyKey> excludeColorProperties(
            List<PropertyKey> propertyNames) {
        // List.remove drops only the first match, so a key requested twice keeps one copy after
        // this step.
        List<PropertyKey> excluded = new ArrayList<PropertyKey>(propertyNames);
        excluded.remove(FixupType.FONT_COLOR_FIXUP.getYJPropertyName());
        excluded.remove(FixupType.COLOR_FIXUP.getYJPropertyName());
        excluded.remove(FixupType.FLOAT_FIXUP.getYJPropertyName());
        return excluded;
    }

    /**
     * Fix property value.
     *
     * @param propertyName
     *            the property name
     * @param mostUsedValue
     *            the most used value
     * @return the property value2
     */
    private PropertyValue2 fixPropertyValue(PropertyKey propertyName,
                                            PropertyValue2 mostUsedValue) {
        Validate.notNull(propertyName,
                         "Input property value cannot be blank");
        Validate.notNull(mostUsedValue,
                         "Input most used value cannot be null");
        PropertyValue2 fixedValue = null;
        ValueFactory valueFactory = this.sdk.getValueFactory();
        // Font size is always reset to 1 em; the metric flag only records whether the most common
        // size was far from that. For example 1.2 is outside 0.9 to 1.1, so the flag is true,
        // while 1.0 gives false.
        if (PropertyKey.FONT_SIZE.equals(propertyName)) {
            MeasureValue fontSize = mostUsedValue.getMeasure();
            boolean isFixup = false;
            double amount = fontSize.getAmount();
            if (amount < 0.9 || amount > 1.1) {
                isFixup = true;
            }
            metricsProfiler.setFlag(MetricName.FONT_SIZE_FIXUP, isFixup);
            fixedValue =
                    valueFactory.createLongValueWithUnit(1L,
                                                         UnitType.UNIT_EM);
        } else if (PropertyKey.FONT_FAMILY.equals(propertyName)) {
            // Matching the default-font marker yields null, which applyMostCommonValues treats as
            // leave the property unset.
            if ("$amzn_fixup_default_font$".equals(mostUsedValue
                    .getString())) {
                metricsProfiler.setFlag(MetricName.FONT_FAMILY_FIXUP, false);
                fixedValue = null;
            } else {
                // Set metric for font families.
                metricsProfiler.setFlag(MetricName.FONT_FAMILY_FIXUP, true);
                fixedValue = mostUsedValue;
            }
        } else if (PropertyKey.LINE_HEIGHT.equals(propertyName)) {
            MeasureValue mostUsedLH = mostUsedValue.getMeasure();
            // Only a dirty configuration forces the root line height; otherwise the most common
            // value is applied as it is.
            if(config.getDirty()) {
                boolean isFixup = false;
                // The range check only chooses the log text and metric flag: 1.2 logs no changes
                // with flag false, 1.5 logs changes with flag true, and both are replaced by the
                // root value.
                if(mostUsedLH.getAmount() >= 1.1 && mostUsedLH.getAmount() <= 1.3) {
                    metricsLog.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Most Common LH - no changes - " + mostUsedLH.getAmount());
                } else {
                    isFixup = true;
                    metricsLog.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Most Common LH - changes - " + mostUsedLH.getAmount());
                }
                metricsProfiler.setFlag(MetricName.LINE_HEIGHT_FIXUP, isFixup);
                fixedValue = valueFactory.createDoubleValueWithUnit(FixerConstants.LineHeightRange.LINE_HEIGHT.getRootValue(),
                                                                    UnitType.UNIT_EM);
            } else {
                fixedValue = mostUsedValue;
            }
        } else {
            // Every other key is applied with its most common value unchanged.
            fixedValue = mostUsedValue;
        }
        return fixedValue;
    }

    /**
     * Apply most common values.
     *
     * @param mostCommonStyle
     *            the most common style
     * @param propertyNames
     *            the property names
     */
    private void applyMostCommonValues(ComputedStyle mostCommonStyle,
                                       List<PropertyKey> propertyNames) {
        Validate.notNull(mostCommonStyle,
                         "Most common style valeus can not be null");

        // Writes go to the document-wide property map, not to individual containers.
        PropertyMap properties = this.sdk.getProperties();
        for (PropertyKey pn : propertyNames) {
            // Margin keys are left to MarginNormalizer, so they are skipped even if the caller's
            // list still holds them.
            if (FixerConstants.MARGIN_PROPERTIES.contains(pn)) {
                continue;
            }
            PropertyValue2 commonValue = mostCommonStyle.getProperty(pn);
            if (commonValue == null) {
                // A property without a common value is skipped; later properties in the list are
                // still applied.
                continue;
            } else {
                PropertyValue2 fixedValue = fixPropertyValue(pn, commonValue);
                // A null from fixPropertyValue, currently only the default-font marker case,
                // leaves any existing document property untouched.
                if (fixedValue != null) {
                    properties.setProperty(pn, fixedValue);
                }
            }
        }
    }

    /**
     * Creates the fixups.
     *
     * @param mostCommonStyle
     *            the most common style
     * @param noteStyles
     *            the note styles
     * @param styleView
     *            the style view
     * @param fixupTypes
     *            the fixup types
     * @param propertyNames
     *            the property names
     * @param valueCollector
     *            the value collector
     */
    private void createAndApplyFixups(ComputedStyle mostCommonStyle,
                                      HashMap<Container2, ComputedStyle> noteStyles,
                                      StyleView styleView,
                                      List<FixupType> fixupTypes,
                                      List<PropertyKey> propertyNames,
                                      StyleValueCollector valueCollector) {
        ContrastFixer contrastFixer = null;
        ColorFixupVisitor colorFixupVisitor = null;
        MarginNormalizer marginNormalizer = null;
        FloatRightToBlockVisitor floatRightVisitor = null;
        final StyleCacheManager styleCacheManager = this.conversionContext.getStyleCacheManager();
        // Each color visitor gets its own WritableStyleView built from the same element, event and
        // first-line styles, so they do not share one writable view.
        if (fixupTypes.contains(FixupType.FONT_COLOR_FIXUP)) {
            contrastFixer =
                    new ContrastFixer(sdk, new WritableStyleView(styleView
                            .getElementStyles(), styleView.getEventStyles(),
                            styleView.getFirstLineStyles()), styleCacheManager, config);
            // The key is removed so StyleFixer2 does not also process the color that the contrast
            // fixer owns.
            propertyNames.remove(FixupType.FONT_COLOR_FIXUP.getYJPropertyName());
        }
        if (fixupTypes.contains(FixupType.COLOR_FIXUP)) {
            colorFixupVisitor =
                    new ColorFixupVisitor(this.sdk, new WritableStyleView(styleView
                            .getElementStyles(), styleView.getEventStyles(),
                            styleView.getFirstLineStyles()), styleCacheManager);
            propertyNames.remove(FixupType.COLOR_FIXUP.getYJPropertyName());
        }
        // Either side alone is enough to create the normalizer; it gets the collector so it can
        // use the gathered values.
        boolean flattenMarginLeft = fixupTypes.contains(FixupType.MARGIN_LEFT);
        boolean flattenMarginRight = fixupTypes.contains(FixupType.MARGIN_RIGHT);

        if (flattenMarginLeft || flattenMarginRight) {
            marginNormalizer = new MarginNormalizer(sdk, valueCollector, styleCacheManager);
        }
        // Margin and float keys are removed whether or not their fixups were requested, so
        // StyleFixer2 never handles them.
        propertyNames.removeAll(FixerConstants.MARGIN_PROPERTIES);
        if (fixupTypes.contains(FixupType.FLOAT_FIXUP)) {
            floatRightVisitor = new FloatRightToBlockVisitor(sdk, valueCollector, styleCacheManager);
        }
        propertyNames.remove(FixupType.FLOAT_FIXUP.getYJPropertyName());

        // A new tree is built from the book instead of reusing the one walked by collectValues.
        Visitable tree = sdk.getNodeFactory().createFromBook(sdk);

        // Visitors are added in a fixed order, font-family fallback, margins, contrast,
        // StyleFixer2, color, float, and all are handed to acceptAll together.
        List allFixupVisitors = new ArrayList<>();

        if (fixupTypes.contains(FixupType.FONT_FAMILY_FALLBACK_LIST_FIXUP)) {
            // Added whenever the fallback type was requested, even when the most common style is
            // empty.
            allFixupVisitors.add(new FontFamilyFixer(sdk.getValueFactory()));
        }

        if (marginNormalizer != null) {
            allFixupVisitors.add(marginNormalizer);
        }

        if (contrastFixer != null) {
            allFixupVisitors.add(contrastFixer);
        }

        StyleFixer2 lhFixer = null;
        // StyleFixer2 needs most common values to compare against, so without them no line-height
        // or general style visitor runs.
        if (mostCommonStyle.size() > 0) {
            lhFixer =
                    new StyleFixer2(sdk, mostCommonStyle, noteStyles, styleView,
                            propertyNames, styleCacheManager, config);
            allFixupVisitors.add(lhFixer);
        }

        if (colorFixupVisitor != null) {
            allFixupVisitors.add(colorFixupVisitor);
        }

        if (floatRightVisitor != null) {
            allFixupVisitors.add(floatRightVisitor);
        }
        tree.acceptAll(allFixupVisitors);
        // Queued containers can only be relativized after the traversal has finished visiting
        // them.
        if(lhFixer != null) {
            lhFixer.relativizeQueuedContainers();
        }

        // Every visitor that was never created is passed as null; each report method checks for
        // that itself.
        reportFixupMetrics(contrastFixer, colorFixupVisitor, lhFixer, marginNormalizer);
    }

    /**
     * Report fixup metrics.
     *
     * @param contrastFixer
     *            the contrast fixer
     * @param colorFixupVisitor
     *            the color fixup visitor
     * @param lhFixer2
     *            the lh fixer2
     * @param marginNormalizer
     *            the margin normalizer
     */
    private void reportFixupMetrics(ContrastFixer contrastFixer,
                                    ColorFixupVisitor colorFixupVisitor,
                                    StyleFixer2 lhFixer2,
                                    MarginNormalizer marginNormalizer) {
        reportColorMetrics(contrastFixer, colorFixupVisitor);
        reportLineHeightMetrics(lhFixer2);
        reportMarginMetrics(marginNormalizer);
    }

    private void reportMarginMetrics(MarginNormalizer marginNormalizer) {
        // Margin metrics need both the full set of margin keys and a normalizer that actually ran.
        if (!allPropertiesPresent || marginNormalizer == null) {
            return;
        }
        // The normalizer's own result is reported as the success flag under the name
        // noNormalizations.
        boolean noNormalizations = marginNormalizer.describeCacheSizes();

        metricsProfiler.setFlag(MetricName.MARGIN_NORMALIZATTION_SUCCESS, noNormalizations);
        metricsProfiler.setFlag(MetricName.MARGIN_NORMALIZATTION_NEGATIVE_MARGIN, marginNormalizer.isTextIndentFlag());

        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_N_NO_CONTENT_CUT_EINK, marginNormalizer.getOverMarginCount());
        // Each count is recorded both as a raw value and as a flag that is true when the count is
        // above zero.
        metricsProfiler.setFlag(MetricName.MARGIN_NORMALIZATTION_NO_CONTENT_CUT_EINK, marginNormalizer.getOverMarginCount() > 0.0);

        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_N_NO_CONTENT_CUT_KF8, marginNormalizer.getTextIndentFixCount());
        metricsProfiler.setFlag(MetricName.MARGIN_NORMALIZATTION_NO_CONTENT_CUT_KF8, marginNormalizer.getTextIndentFixCount() > 0.0);

        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_N_MORE_MARGIN_REMOVED_EINK, marginNormalizer.getUnderMarginCount());
        metricsProfiler.setFlag(MetricName.MARGIN_NORMALIZATTION_MORE_MARGIN_REMOVED_EINK, marginNormalizer.getUnderMarginCount() > 0.0);

        double normalizedPercent = marginNormalizer.getNormalizedPercent();
        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_PERCENT_SECTIONS_FIXED, normalizedPercent);

        double pendingPercent = marginNormalizer.getPendingPercent();
        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_PERCENT_SECTIONS_IMPORTANT, pendingPercent);

        boolean isFloatAdjusted = marginNormalizer.isFloatAdjusted();
        metricsProfiler.setFlag(MetricName.FLOAT_MARGIN_TOP_REMOVED, isFloatAdjusted);

        double floatBlocks = marginNormalizer.getFloatCount();
        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_FLOAT_INSTANCES, floatBlocks);

        double blocksWithMarginTop = marginNormalizer.getFloatBlockCount();
        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_FLOAT_INSTANCES_WITH_MARGIN_TOP, blocksWithMarginTop);

        double removedMarginTop = marginNormalizer.getFloatAdjustedCount();
        metricsProfiler.setValue(MetricName.MARGIN_NORMALIZATTION_FLOAT_INSTANCES_WITH_MARGIN_TOP_REMOVED, removedMarginTop);
    }

    /**
     * Describes the results of line-height processing.
     * 
     * @param lhFixer
     *            the line-height fixer
     */
    private void reportLineHeightMetrics(StyleFixer2 lhFixer) {
        if(lhFixer == null) {
            return;
        }

        metricsProfiler.setFlag(MetricName.LOWER_BOUND_LINE_HEIGHT_FIXUP, lhFixer.isLineHeightFloored());
        metricsProfiler.setFlag(MetricName.UPPER_BOUND_LINE_HEIGHT_FIXUP, lhFixer.isLineHeightCapped());
    }

    /**
     * Report color metrics.
     *
     * @param contrastFixer
     *            the contrast fixer
     * @param colorFixupVisitor
     *            the color fixup visitor
     */
    private void reportColorMetrics(ContrastFixer contrastFixer,
                                    ColorFixupVisitor colorFixupVisitor) {
        // Each block reports only for the visitor that ran, so a metric from an unrequested fixup
        // is never set.
        if (contrastFixer != null) {
            boolean isFixedFontColor = contrastFixer.hasFixedColor();
            metricsProfiler.setFlag(MetricName.FONT_COLOR_FIXUP, isFixedFontColor);
        }

        if (colorFixupVisitor != null) {
            boolean isFixedBgColor = colorFixupVisitor.isTextBackgroundChanged();
            metricsProfiler.setFlag(MetricName.BG_COLOR_FIXUP, isFixedBgColor);

            boolean isBorderFixed = colorFixupVisitor.isBorderChanged();
            metricsProfiler.setFlag(MetricName.BORDER_COLOR_FIXUP, isBorderFixed);

            boolean isBorderBottomFixed = colorFixupVisitor.isBorderBottomChanged();
            metricsProfiler.setFlag(MetricName.BORDER_BOTTOM_COLOR_FIXUP, isBorderBottomFixed);

            boolean isBorderLeftFixed = colorFixupVisitor.isBorderLeftChanged();
            metricsProfiler.setFlag(MetricName.BORDER_LEFT_COLOR_FIXUP, isBorderLeftFixed);

            boolean isBorderRightFixed = colorFixupVisitor.isBorderRightChanged();
            metricsProfiler.setFlag(MetricName.BORDER_RIGHT_COLOR_FIXUP, isBorderRightFixed);

            boolean isBorderTopFixed = colorFixupVisitor.isBorderTopChanged();
            metricsProfiler.setFlag(MetricName.BORDER_TOP_COLOR_FIXUP, isBorderTopFixed);

            boolean isFillFixed = colorFixupVisitor.isFillColorChanged();
            metricsProfiler.setFlag(MetricName.FILL_COLOR_FIXUP, isFillFixed);

            boolean isLinkUnvisitedFixed = colorFixupVisitor.isLinkUnvisitedChanged();
            metricsProfiler.setFlag(MetricName.LINK_UNVISITED_COLOR_FIXUP, isLinkUnvisitedFixed);

            boolean isLinkVisitedFixed = colorFixupVisitor.isLinkVisitedChanged();
            metricsProfiler.setFlag(MetricName.LINK_VISITED_COLOR_FIXUP, isLinkVisitedFixed);

            boolean isTextColorFixed = colorFixupVisitor.isTextColorChanged();
            metricsProfiler.setFlag(MetricName.TEXT_COLOR_FIXUP, isTextColorFixed);

            boolean isNonFontColorFixed = colorFixupVisitor.isFixable();
            metricsProfiler.setFlag(MetricName.NON_FONT_COLOR_FIXUP, isNonFontColorFixed);
        }

        // The overall color flag is set only when both color visitors ran, as true if either one
        // changed anything.
        if(colorFixupVisitor != null && contrastFixer != null) {
            boolean isColorFixed =
                    colorFixupVisitor.isFixable()
                            || contrastFixer.hasFixedColor();

            metricsProfiler.setFlag(MetricName.COLOR_FIXUP, isColorFixed);
        }
    }

    /**
     * Record most common style.
     *
     * @param mostCommonStyle
     *            the most common style
     */
    private void recordMostCommonStyle(ComputedStyle mostCommonStyle) {
        LOGGER.info("Most commonly used style values : "
                + mostCommonStyle.toString());
        // The style's string form is stored as metadata under MOST_COMMON_STYLE_KEY in the default
        // settings.
        PropertyValue2 mvs =
                this.sdk.getValueFactory().createStringValue(mostCommonStyle
                        .toString());
        this.sdk.getDefaultSettings().putMetadata(MOST_COMMON_STYLE_KEY, mvs);
    }

    /**
     * Collect values, and return the populated StyleValueCollector.
     *
     * @param valueCollector
     *            the value collector
     * @param propertyNames
     *            the property names
     * @return the style value collector
     */
    private StyleValueCollector collectValues(StyleValueCollector valueCollector,
                                              List<PropertyKey> propertyNames) {
        // The whole book is rebuilt as a visitable tree, and one accept call lets the collector
        // gather values across it.
        Visitable tree = this.sdk.getNodeFactory().createFromBook(sdk);
        tree.accept(valueCollector);
        // The style and count dumps can be large, so they are written only at debug level.
        if (LOGGER.isDebugEnabled()) {
            valueCollector.logStyles();
            valueCollector.logCounts();
        }

        return valueCollector;
    }

}
