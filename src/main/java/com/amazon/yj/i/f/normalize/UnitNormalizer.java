package com.amazon.yj.i.f.normalize;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.text.style.TextStyle;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;
import com.amazon.math.UnitResolver;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleComputingVisitor;
import com.amazon.kfx.features.Pair;

import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.tuple.MutablePair;

/**
 * {@link UnitNormalizer} normalizer is responsible to convert which ever absolute
 * unit it can't support into relative units. <b>Note:</b> This is normalization
 * visitor, hence it will change the style property of container. style need to
 * be cached using {@link StyleCacheManager#getCachedStyle(ViewSource)} method.
 * 
 */
abstract public class UnitNormalizer {

    /**
     * base YJ document
     */
    protected final DocumentModel document;

    /**
     * unite normalizer data collector
     */
    protected final StyleMetrics metrics;

    /**
     * The {@link StyleCacheManager} object used as style cacher.
     */
    protected final StyleCacheManager styleCacheManager;

    /**
     * Value Factory
     */
    protected final ValueFactory valueFactory;

    /**
     * unit normalizer config
     */
    protected final UnitNormalizerConfig config;

    /**
     * style override
     */
    private StyleComputingVisitor styleOverride;

    protected WritingMode writingMode;

    protected Direction direction;

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Constructor
     * 
     * @param pYjDocument
     *            Document Model For Repair
     * @param pStyleCacheManager
     * @param pUnitNormalizerDataCollector
     */
    protected UnitNormalizer(DocumentModel pYjDocument, StyleCacheManager pStyleCacheManager,
            StyleMetrics pUnitNormalizerDataCollector, UnitNormalizerConfig pUnitNormalizerConfig) {
        Validate.notNull(pYjDocument, "YJ document cannot be null");
        Validate.notNull(pStyleCacheManager, "Style Cacher cannot be null");
        Validate.notNull(pUnitNormalizerDataCollector, "unitNormalizerDataCollector cannot be null");
        Validate.notNull(pUnitNormalizerConfig, "pUnitNormalizerConfig can not be null");
        document = pYjDocument;
        styleCacheManager = pStyleCacheManager;
        valueFactory = pYjDocument.getValueFactory();
        metrics = pUnitNormalizerDataCollector;
        config = pUnitNormalizerConfig;
    }

    protected UnitNormalizer(DocumentModel pYjDocument, StyleCacheManager pStyleCacheManager,
            StyleMetrics pUnitNormalizerDataCollector, UnitNormalizerConfig pUnitNormalizerConfig,
            StyleComputingVisitor pStyleOverride) {
        this(pYjDocument, pStyleCacheManager, pUnitNormalizerDataCollector, pUnitNormalizerConfig);
        styleOverride = pStyleOverride;
    }

    public StyleComputingVisitor getStyleOverride() {
        return styleOverride;
    }
    
    /**
     * Checks whether the value is a relative inline spacing value that is left as it is.
     * 
     * @param key
     *            property name
     * @param value
     *            property value
     * @return true if the value is an em, percent or rem inline spacing value in a
     *         non horizontal writing mode
     */
    protected boolean isRelativeValue(PropertyKey key, MeasureValue value) {
        // No Em values when writing mode is horizontal.
        if (WritingMode.HORIZONTAL_TB == writingMode) {
            return false;
        }
        // Return true when
        // 1. If using Em unit and
        // 2. Em value is related to inline spacing (margin/padding)
        if (LogicalPropertyMapper.isInSet(LogicalPropertySets.INLINE_SPACING, key, writingMode, direction)
                && (value.getUnit() == UnitType.UNIT_EM || value.getUnit() == UnitType.UNIT_PERCENT || value
                        .getUnit() == UnitType.UNIT_REM)) {
            return true;
        }
        return false;
    }

    /**
     * Normalize the Container's absolute units to relative units
     * 
     * @param currentContainer
     *            container to be normalized
     * @param computedStyle
     */
    public final void normalize(Container2 currentContainer, ComputedStyle computedStyle) {
        writingMode = ContainerUtils.getWritingMode(currentContainer, document);
        direction = ContainerUtils.getDirection(currentContainer, document);
        normalizeContainer(currentContainer, computedStyle);
    }
    
    protected abstract void normalizeContainer(Container2 currentContainer, ComputedStyle computedStyle);

    /**
     * Normalizes the line height of given container. <p> Note: If a unit is not
     * in <code>lh</code> it will convert this to <code>lh</code> <p> If the
     * computed value of line height is less than or equal to 0, it will change it
     * to 1.2em and emit a warning with the anchor.
     * 
     * @param styleToBeModified
     *            Style for which property need to be normalize.
     * @param styleName
     *            name of the property to be modified
     * @param styleValue
     *            Value of the property before repair.
     * @param pBaseComputedStyle
     *            computed style for which property is to be modified.
     * @param container
     *            It is used to create the anchor, which is added to the warning
     *            log
     * @param messageCode
     *            Message Code to log if this normalization occurs.
     * @return whether this style property is normalized and should be removed
     *         from viewport.
     */
    public Boolean normalizeLineHeight(ViewSource styleToBeModified, PropertyKey styleName, MeasureValue styleValue,
            ComputedStyle pBaseComputedStyle, Container2 container, MessageCode messageCode) {

        Validate.notNull(styleToBeModified, "styleToBeModified can not be null");
        Validate.notNull(styleName, "styleName can not be null");
        Validate.notNull(styleValue, "styleValue can not be null");
        Validate.notNull(pBaseComputedStyle, "computed style can not be null");

        if (isRelativeValue(styleName, styleValue)) {
            return false;
        }

        // 1. Get Font Size
        PropertyValue2 computedFontSizeValue = pBaseComputedStyle.getProperty(PropertyKey.FONT_SIZE);
        MeasureValue computedFontSize = computedFontSizeValue.getMeasure();
        // 2. Get line Height
        PropertyValue2 computedLineHeightValue = pBaseComputedStyle.getProperty(PropertyKey.LINE_HEIGHT);
        MeasureValue computedLineHeight = computedLineHeightValue.getMeasure();
        Validate.isTrue(computedFontSize.getAmount() != 0, "Computed Font Size should not be 0 for division");

        Anchor anchor = SourceMap.getInstance().createSource(container, 0);
        // If computed line height value is less than or equal to 0, change it
        // to 1.2em and warn
        if (computedLineHeight.getAmount() <= 0) {
            logger.warn(MessageCode.YJ_UNITNORMALIZER_LINEHEIGHT_LESS_THAN_ZERO,
                    String.valueOf(computedLineHeight.getAmount()), String.valueOf(anchor.resolve()));
            computedLineHeight = valueFactory.createDoubleValueWithUnit(1.2, UnitType.UNIT_EM).getMeasure();
        }

        PropertyValue2 computedParentStyleValue = pBaseComputedStyle.getParent().getProperty(
                UnitResolver.toDimensionProperty(styleName));

        // 3. Get Line Height Value
        MutablePair<Double, Boolean> computedLineHeightPair = convertLineHeight(styleName, styleValue, computedFontSize,
                computedLineHeight, computedParentStyleValue, messageCode, anchor.resolve());
        // Set the line-height with resolved line height value and lh unit
        styleToBeModified.getDescriptor().setProperty(
                styleName,
                valueFactory.createDoubleValueWithUnit(computedLineHeightPair.left,
                        UnitType.UNIT_LINE_HEIGHT));
        return computedLineHeightPair.getRight();
    }

    /**
     * Normalizes the given style property into em units. Values already in em
     * are left as they are.
     * 
     * @param styleToBeModified
     *            It is used for adding or removing styles to the style
     * @param styleName
     *            Name of the style which needs to be normalized
     * @param styleValue
     *            Value for above mentioned style.
     * @param pBaseComputedStyle
     *            computed style
     * @param messageCode
     *            Message Code to log if this normalization occurs.
     * @param textStyle
     *            TextStyle of text representative of that container
     * @return whether this style property is normalized and should be removed
     *         from viewport.
     */
    public Boolean normalizeEm(ViewSource styleToBeModified, PropertyKey styleName, MeasureValue styleValue,
            ComputedStyle pBaseComputedStyle, MessageCode messageCode, TextStyle textStyle) {

        Validate.notNull(styleToBeModified, "styleToBeModified can not be null");
        Validate.notNull(styleName, "styleName can not be null");
        Validate.notNull(styleValue, "styleValue can not be null");
        Validate.notNull(pBaseComputedStyle, "computed style can not be null");

        if (isRelativeValue(styleName, styleValue)) {
            return false;
        }

        // 1. Get Font Size
        PropertyValue2 computedFontSizeValue = pBaseComputedStyle.getProperty(PropertyKey.FONT_SIZE);

        MeasureValue computedFontSize = computedFontSizeValue.getMeasure();
        PropertyValue2 computedParentStyleValue = pBaseComputedStyle.getParent().getProperty(
                UnitResolver.toDimensionProperty(styleName));

        // 2. Get Em value
        MutablePair<Double, Boolean> computedStyleEm = convertToEm(styleName, styleValue, computedFontSize,
                computedParentStyleValue, messageCode, textStyle);
        // 3. Set the value with em unit
        styleToBeModified.getDescriptor().setProperty(styleName,
                valueFactory.createDoubleValueWithUnit(computedStyleEm.left, UnitType.UNIT_EM));
        return computedStyleEm.getRight();
    }

    /**
     * Normalize the percent of unit to percentage of parent
     * 
     * @param styleToBeModified
     *            Style for which property need to be normalize
     * @param styleName
     *            name of the property to be modified
     * @param styleValue
     *            Value of the property before repair.
     * @param computedStyle
     *            Computed style
     * @param decisionMarkerMap
     *            Marker map.
     * @return whether this style property is normalized and should be removed
     *         from viewport.
     */
    public boolean normalizePercent(ViewSource styleToBeModified, PropertyKey styleName, MeasureValue styleValue,
            ComputedStyle computedStyle, Map<MessageCode, Double> decisionMarkerMap) {

        Validate.notNull(styleToBeModified, "styleToBeModified can not be null");
        Validate.notNull(styleName, "styleName can not be null");
        Validate.notNull(styleValue, "styleValue can not be null");
        Validate.notNull(computedStyle, "computedStyle can not be null");

        if (isRelativeValue(styleName, styleValue)) {
            return false;
        }

        // Computed parent dimension.
        double computedParentWidth = computedStyle.getParent().getProperty(UnitResolver.toDimensionProperty(styleName))
                .getMeasure().getAmount();
        Validate.notNull(computedParentWidth, "computedParentWidth can not be null");
        Double viewportWidth = computedParentWidth * UnitResolver.getDefaultParentSize(document.getDirectionWritingMode())
                / 100.0;
        double convertedValue = styleValue.getAmount();

        // If any property is <em> and it's a inline spacing property, then
        // multiplying
        // float font size.
        if (UnitType.UNIT_EM == styleValue.getUnit()) {

            if (LogicalPropertySets.INLINE_SPACING.contains(LogicalPropertyMapper.toLogicalProperty(styleName, writingMode,
                    direction))) {
                PropertyValue2 computedFontSizeValue = computedStyle.getProperty(PropertyKey.FONT_SIZE);
                Validate.notNull(computedFontSizeValue, "computedFontSizeValue can not be null");
                convertedValue *= computedFontSizeValue.getMeasure().getAmount();
            }
        }

        Pair decisionValuePair = UnitResolver.resolveWidthWithMap(
                convertedValue,
                styleValue.getUnit(),
                viewportWidth,
                ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                false, decisionMarkerMap);

        // Normalize a value to a property in the properties map.
        styleToBeModified.getDescriptor().setProperty(
                styleName,
                valueFactory.createDoubleValueWithUnit(((Double) decisionValuePair.getFirst()).doubleValue(),
                        (UnitType) decisionValuePair.getSecond()));
        return !UnitType.UNIT_PERCENT.equals(styleValue.getUnit());
    }

    /**
     * Convert any absolute units to em. Values already in em are returned
     * unchanged. If the conversion fails, the error is logged and a default
     * value of 2 is used.
     * @param styleName
     * @param styleValue
     * @param computedFontSizeValue
     * @param computedParentStyleValue
     * @param messageCode
     * @param textStyle
     *            TextStyle of text representative of that container
     * @return [emValue, converted]
     */
    private MutablePair<Double, Boolean> convertToEm(PropertyKey styleName, MeasureValue styleValue,
            MeasureValue computedFontSizeValue, PropertyValue2 computedParentStyleValue, MessageCode messageCode,
            TextStyle textStyle) {
        // Skip the values already in 'em'
        if (styleValue.getUnit() == UnitType.UNIT_EM) {
            return new MutablePair<Double, Boolean>(styleValue.getAmount(), false);
        } else {
            double emValue = 0;
            try {
                emValue = UnitResolver.resolveLength(emValue, styleValue, computedFontSizeValue,
                        computedParentStyleValue.getMeasure().getAmount(), messageCode, textStyle,
                        document.getDirectionWritingMode());
            } catch (UncheckedLoggingException upe) {
                LogShortcuts.log(upe.getLevel(), upe.getCategory(), new String[] {});
                // Hard code to default value
                emValue = 2;
            }
            return new MutablePair<Double, Boolean>(emValue, true);
        }
    }

    /**
     * Converts the given value into line height units by dividing its em value
     * by the computed line height.
     * 
     * @param styleName
     * @param styleValue
     * @param computedFontSize
     * @param computedLineHeight
     * @param computedParentStyleValue
     * @param messageCode
     * @param textStyle
     *            TextStyle of text representative of that container
     * @return [lhValue, converted]
     */
    private MutablePair<Double, Boolean> convertLineHeight(PropertyKey styleName, MeasureValue styleValue,
            MeasureValue computedFontSize, MeasureValue computedLineHeight, PropertyValue2 computedParentStyleValue,
            MessageCode messageCode, TextStyle textStyle) {

        // Skip the values already in 'lh'
        if (styleValue.getUnit() == UnitType.UNIT_LINE_HEIGHT) {
            return new MutablePair<Double, Boolean>(styleValue.getAmount(), false);
        } else {

            // Get em value
            MutablePair<Double, Boolean> computedStyleEmValue = convertToEm(styleName, styleValue, computedFontSize,
                    computedParentStyleValue, messageCode, textStyle);
            Validate.notNull(computedStyleEmValue, "computedStyleEmValue can not be null");
            double lineHeightValue = 0;

            // Em value relative to the computed line height.
            lineHeightValue = computedStyleEmValue.getLeft() / computedLineHeight.getAmount();
            if (styleValue.getUnit() == UnitType.UNIT_PERCENT && computedFontSize.getAmount() != 1) {
                logger.info(MessageCode.YJUNITNORMALIZER_GENERAL_INFO,
                        new StringBuilder().append(" Normalized percent unit for a stlye [").append(styleName.toString())
                                .append(": ").append(styleValue.toString())
                                .append("]  with non default font size [ Font Size: ").append(computedFontSize)
                                .append(" ]  into ").append(lineHeightValue).append("").toString());
            }
            return new MutablePair<Double, Boolean>(lineHeightValue, true);
        }
    }

    /**
     * Check given style has a inline-size property in em
     * 
     * @param styleToBeModified
     *            Given style view
     * @return whether the given style has inline-size property. Returns false if styleToBeModified is null.
     */
    protected boolean hasInlineSizeEm(ViewSource styleToBeModified) {
        if (styleToBeModified == null) {
            return false;
        }
        // Get keys
        PropertyValue2 styleValue = styleToBeModified.getDescriptor().getProperty(
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction));
        if (styleValue != null && styleValue.getMeasure().getUnit().equals(UnitType.UNIT_EM)) {
            return true;
        }
        return false;
    }

    /**
     * Set a max-inline-size property as 100 percent, unless it is already set.
     * 
     * @param styleToBeModified
     *            Given style view to set max-inline-size.
     */
    protected void setMaxInlineSize(ViewSource styleToBeModified) {
        if (styleToBeModified == null) {
            return;
        }
        // Get keys
        PropertyMap noSelectorStyle = styleToBeModified.getDescriptor();
        PropertyKey propKey = LogicalPropertyMapper
                .toPhysicalProperty(LogicalProperty.INLINE_MAX_SIZE, writingMode, direction);
        if (noSelectorStyle.hasProperty(propKey)) {
            return;
        }
        // set to 100 percent.
        noSelectorStyle.setProperty(propKey, valueFactory.createLongValueWithUnit(100L, UnitType.UNIT_PERCENT));
    }

}
