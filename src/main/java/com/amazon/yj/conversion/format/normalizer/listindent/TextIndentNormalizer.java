/*
 * Rewrites a container's style so that its text-indent and inline spacing are given in em or
 * percent and fit within the line. normalizeContainer builds a normalized view source from the
 * container's style sheet and resolves text-indent, including indent gained from leading spaces.
 * It then passes inline margins, paddings and inline-size through the inherited normalizePercent
 * and may fold paddings into margins. Last, it scales percent spacing whose sum reaches 100 and
 * trims the text-indent to the room that is left. Every physical key comes from a logical property
 * through the inherited writing mode and direction, and the edited map is only installed on the
 * container, through the style cache, at the very end.
 */
package com.amazon.yj.conversion.format.normalizer.listindent;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.Measure;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.text.style.TextStyle;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.InlineImageHelper;
import com.amazon.yj.i.f.a.listindent.LeadingSpaceNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleComputingVisitor;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.kfx.features.Pair;
import com.amazon.math.UnitResolver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Unit normalizer for text-indent and for inline margins, paddings and inline-size.
 */

public class TextIndentNormalizer extends UnitNormalizer
{
    // Largest text-indent percentage allowed inside a table row
    protected static final double MAX_ROW_PERCENT = 70.0;
    /**
     * Logical properties whose values normalizeContainer passes one by one to normalizePercent:
     * the shared inline spacing set plus the two conversion body inline margins. The set is built
     * once and cannot be modified afterwards.
     */
    public static final Set<LogicalProperty> INLINE_PRESERVED_PROPERTIES = Collections.unmodifiableSet(new HashSet<LogicalProperty>()
    {
        {
            addAll(LogicalPropertySets.INLINE_SPACING);
            add(LogicalProperty.CONV_BODY_MARGIN_INLINE_START);
            add(LogicalProperty.CONV_BODY_MARGIN_INLINE_END);
        }
    });

    /**
     * Target total for percent inline spacing once that total reaches 100 percent;
     * normalizeInlineSpacing scales the percent values so that they add up to this.
     */
    protected static final double MAX_PERCENT_INLINE = 70.0;
    /**
     * Tolerance that lets a value count as zero or above despite floating-point error, as in the
     * block-count and line-height checks.
     */
    protected static final double EPSILON = 1e-5;
    /**
     * An inline-size in any of these units is left alone by isInlineSizeNormalizable. Em is not in
     * the list, so an em inline-size still reaches normalizeInlineSize.
     */
    private final List<UnitType> RELATIVE_UNITS = new ArrayList<UnitType>(){{
        add(UnitType.UNIT_PERCENT);
        add(UnitType.UNIT_REM);
        add(UnitType.UNIT_EX);
    }};

    /**
     * Element types whose text-indent is never normalized; normalizeTextIndent returns at once for
     * them.
     */
    public static final Set<ElementType2> IMAGE_TYPES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    ElementType2.IMAGE
            ))
    );

    /**
     * Table element types for which a negative text-indent always stays on the container instead
     * of being pushed to its children.
     */
    public static final Set<ElementType2> TABLE_TYPES = Collections.unmodifiableSet(new HashSet<ElementType2>()
    {
        {
            add(ElementType2.TABLE);
            add(ElementType2.TABLE_BODY);
            add(ElementType2.TABLE_HEADER);
            add(ElementType2.TABLE_ROW);
            add(ElementType2.TABLE_FOOTER);
            add(ElementType2.TABLE_CAPTION);
        }
    });

    public final PropertyKey TEXT_INDENT_PROPERTY = PropertyKey.TEXT_INDENT;

    /**
     * Upper bound, in em, for keeping a resolved text-indent in em when the container has no
     * inline-start margin or padding; larger values are converted to percent.
     */
    @SuppressWarnings("PMD.FieldNamingConventions")
    public static final double MAX_EM_INDENT = 4.0;

    /**
     * Passes the document, style cache, metrics and configuration to the superclass unchanged.
     */
    public TextIndentNormalizer(
            DocumentModel document,
            StyleCacheManager styleCacheManager,
            StyleMetrics metrics,
            UnitNormalizerConfig config)
    {
        super(document, styleCacheManager, metrics, config);
    }

    /**
     * Same as the four-argument constructor, but also hands the given style computing visitor to
     * the superclass.
     */
    public TextIndentNormalizer(
            final DocumentModel document,
            final StyleCacheManager styleCacheManager,
            final StyleMetrics metrics,
            final UnitNormalizerConfig config,
            final StyleComputingVisitor visitor)
    {
        super(document, styleCacheManager, metrics, config, visitor);
    }

    /**
     * The steps run in a fixed order because later ones read what earlier ones wrote: text-indent
     * first, then per-property percent conversion, then inline-size, then the padding merge, and
     * last the overall percent scaling, which also trims text-indent.
     */
    @Override
    public void normalizeContainer(final Container2 container, final ComputedStyle computedStyle) 
    {
        Validate.notNull(container, "container should not be null");
        Validate.notNull(computedStyle, "computedStyle should not be null");
        ViewSource viewSource = container.getStyleSheet();
        // A container without a style sheet has nothing to normalize, so it is left unchanged and
        // no metric is recorded.
        if ( viewSource == null )
        {
            return;
        }
        // The parent's computed inline size is read through the physical key for the current
        // writing mode. This requires the computed style to have a parent that defines that
        // property.
        double inlineSize = computedStyle.getParent().getProperty(
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction)
        ).getMeasure().getValue();
        // Percent base used for the text-indent and inline spacing conversions: the parent inline
        // size taken as a percentage of the default parent size. For example, an inline size of 50
        // with a default parent size of 600 gives 300.
        double percentBase = inlineSize*UnitResolver.getDefaultParentSize(document.getDirectionWritingMode())/100;
        ViewSource normalizedSource = YjStyleUtils.createStyleWithDefaultName(viewSource, document);
        PropertyMap propertyMap = normalizedSource.getProperties();

        normalizeTextIndent(propertyMap, computedStyle, inlineSize, container, percentBase);

        // Logical keys are mapped to physical ones once, so the loop below looks up the same keys
        // that the map stores.
        List<PropertyKey> properties = LogicalPropertyMapper.toPhysicalProperties(new ArrayList<>(INLINE_PRESERVED_PROPERTIES), writingMode, direction);

        // Normalize the inline margins and paddings
        boolean propsNormalized = false;
        for(PropertyKey propertyKey : properties )
        {
            PropertyValue2 propertyValue = propertyMap.get(propertyKey);
            if( propertyValue == null )
            {
                continue;
            }

            // The flag is ORed, so it turns true as soon as any call reports true, and every
            // property is still processed. These spacing properties use the zero error values,
            // while inline-size below uses the default error values.
            propsNormalized |= normalizePercent(
                    normalizedSource,
                    propertyKey,
                    propertyValue.getMeasure(),
                    computedStyle,
                    DefaultErrorValues.ZERO_ERROR_VALUES
            );
        }

        // Normalize inline-size when it is not given in a relative unit
        if ( isInlineSizeNormalizable(container, propertyMap) )
        {
            // Reached only when inline-size is set, is not in a relative unit and the container is
            // not an inline image, so normalizeInlineSize can rely on the value being present.
            propsNormalized |= normalizeInlineSize(normalizedSource, computedStyle);
        }

        // Merge inline paddings into the margins for eligible containers
        if ( propsNormalized && shouldMergeSpacing(container, normalizedSource))
        {
            // The merge happens only when some inline property reported a change above, so styles
            // that were not touched keep their separate paddings.
            mergePaddingIntoMargin(normalizedSource.getProperties());
        }

        // Scale down inline spacing given in percent
        normalizeInlineSpacing(normalizedSource, computedStyle, percentBase);

        // Recorded for every container that has a style sheet, including when nothing changed.
        metrics.setMetric(MetricName.IS_HORIZONTAL_PROPERTIES_FIXED, propsNormalized);
        // The container receives the style that the style cache returns for the normalized source.
        container.setStyleSheet(styleCacheManager.getCachedStyle(normalizedSource));
    }

    /**
     * Passes a non-em inline-size to normalizePercent with the default error values and returns
     * its result. An em inline-size goes to setMaxInlineSize instead and is reported as false, so
     * on its own it never triggers the padding merge. The caller must make sure the inline-size
     * entry exists.
     */
    private boolean normalizeInlineSize(ViewSource viewSource, ComputedStyle computedStyle) {
        PropertyMap propertyMap = viewSource.getProperties();
        if (!this.hasInlineSizeEm(viewSource)) {
            PropertyKey inlineSizeKey = LogicalPropertyMapper.toPhysicalProperty(
                    LogicalProperty.INLINE_SIZE, writingMode, direction);
            PropertyValue2 value = propertyMap.get(inlineSizeKey);
            return normalizePercent(
                    viewSource,
                    inlineSizeKey,
                    value.getMeasure(),
                    computedStyle,
                    DefaultErrorValues.DEFAULT_ERROR_VALUES
            );
        } else {
            this.setMaxInlineSize(viewSource);
            return false;
        }
    }

    /**
     * Returns true only when inline-size is set, is not in percent, rem or ex, and the container
     * is not an inline image. The cast to ImageContainer happens only after the element type is
     * confirmed to be IMAGE.
     */
    private boolean isInlineSizeNormalizable(Container2 container, PropertyMap propertyMap) {
        PropertyKey inlineSizeKey = LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.INLINE_SIZE, writingMode, direction);
        PropertyValue2 value = propertyMap.get(inlineSizeKey);
        if ( value == null )
        {
            return false;
        }
        if ( RELATIVE_UNITS.contains(value.getMeasure().getUnit()) )
        {
            return false;
        }
        if (ElementType2.IMAGE.equals(container.getElementType()) && InlineImageHelper.isInlineImage((ImageContainer)container))
        {
            return false;
        }
        return true;
    }


    /**
     * Sums up the inline spacing properties. If the sum reaches 100 percent, the values given
     * in percent are shrunk proportionally so that their sum is MAX_PERCENT_INLINE.
     * @param viewSource view source to normalize
     */
    private void normalizeInlineSpacing(ViewSource viewSource, ComputedStyle computedStyle, double inlineSize)
    {
        // The inlineSize argument receives the percent base from normalizeContainer. It is only
        // used to resolve em and rem spacing in vertical writing modes.
        PropertyMap propertyMap = viewSource.getProperties();
        Double percentSum = 0.0;
        Double percentScale = 1.0;
        Set<PropertyKey> percentProperties = new HashSet<>();
        List<PropertyKey> properties = LogicalPropertyMapper.toPhysicalProperties(new ArrayList<>(
                LogicalPropertySets.INLINE_SPACING), writingMode, direction);

        percentSum = sumInlineSpacing(propertyMap, percentSum, properties, percentProperties, computedStyle, inlineSize);

        // The threshold sits just below 100 to absorb rounding. For example, margins of 60 and 50
        // percent sum to 110, so the scale is 70 / 110 and they become about 38.18 and 31.82
        // percent, totalling 70. Only values recorded as percent are rescaled.
        if (percentSum >= 99.99999) {
            percentScale = MAX_PERCENT_INLINE / percentSum;
            scalePercentProperties(propertyMap, percentScale, percentProperties);
        }
        // The scale is applied to the whole sum, including em or rem contributions that were not
        // themselves rescaled. The result is the inline room already used when the text-indent is
        // trimmed.
        normalizeTextIndentOverflow(percentSum * percentScale, propertyMap);
    }

    /**
     * Keeps a percent text-indent within the line. Whole hundreds of percent become block-start
     * margin, and the remainder is shrunk when it plus the inline spacing would exceed 100
     * percent. A non-percent indent is left unchanged.
     */
    private void normalizeTextIndentOverflow(Double inlineSum, PropertyMap propertyMap)
    {
        PropertyValue2 textIndent = propertyMap.get(PropertyKey.TEXT_INDENT);
        Double indent = 0.0, decimals = 0.0;
        if(textIndent != null)
        {
            indent = textIndent.getMeasure().getValue();
            if(textIndent.getMeasure().getUnit() == UnitType.UNIT_PERCENT)
            {
                if(textIndent.getMeasure().getValue() >= 99.99999)
                {
                    // Whole hundreds of percent are moved to the block-start margin
                    decimals = textIndent.getMeasure().getValue() % 100.0;
                    // For example, 250 percent leaves 50 percent as the indent and moves 2 blocks;
                    // exactly 100 percent leaves 0 and moves 1.
                    Double blocksToMove = (textIndent.getMeasure().getValue() - decimals)/ 100.0;
                    propertyMap.put(PropertyKey.TEXT_INDENT,
                            new Measure(decimals, textIndent.getMeasure().getUnit()));
                    // A move of zero blocks, as for an indent just under 100 percent, still goes
                    // through and adds nothing to the margin.
                    if(blocksToMove > -1 * EPSILON) {
                        moveToMarginBlockStart(propertyMap, blocksToMove);
                    }
                    indent = decimals;
                }
            }
            // Uses the indent left after any move. For example, with 70 percent already used by
            // spacing and an indent of 50 percent, the total of 120 exceeds 100, so the indent
            // becomes 50 * 30 / 100 = 15 percent.
            if(textIndent.getMeasure().getUnit() == UnitType.UNIT_PERCENT && (inlineSum+indent) > 99.99999)
            {
                indent = indent * (100.0 - inlineSum) / 100.0;
                propertyMap.put(PropertyKey.TEXT_INDENT, new Measure(indent, textIndent.getMeasure().getUnit()));
            }
        }
    }

    /**
     * Adds the given number of blocks to the block-start margin in line-height units, using the
     * document's default line-height metadata. Only an em line-height is used: any other unit
     * leaves the value at -1, which fails the check below, so nothing is written. A missing
     * line-height is logged and also leaves the margin unchanged.
     */
    private void moveToMarginBlockStart(PropertyMap propertyMap, Double blocksToMove)
    {
        Double margin = 0.0;
        Double lineHeight = -1.0;
        PropertyKey marginBlockStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START,
                writingMode, direction);
        PropertyValue2 marginBlockStartValue = propertyMap.get(marginBlockStart);
        PropertyValue2 lineHeightValue = document.getDefaultSettings().getMetadata(PropertyKey.LINE_HEIGHT.getName());

        if(lineHeightValue != null) {
            if (lineHeightValue.getMeasure().getUnit() == UnitType.UNIT_EM)
                lineHeight = lineHeightValue.getMeasure().getValue();
            if(!(lineHeight >= -1 * EPSILON))
                return;

            // An existing block-start margin is added to only if it is already in line-height
            // units. Otherwise it is logged and replaced, since the sum then starts from zero.
            if(marginBlockStartValue != null)
            {
                MeasureValue marginBlockStartMeasure = marginBlockStartValue.getMeasure();
                if( marginBlockStartMeasure.getUnit() == UnitType.UNIT_LINE_HEIGHT )
                {
                    margin = marginBlockStartMeasure.getValue();
                }
                else
                {
                    LogShortcuts.log(MessageCode.YJ_ADAPTER_NORMALIZATION_MARGIN_TOP_NOT_IN_LH);
                }
            }
            // Dividing by the em line-height turns blocks into line-heights. For example, a 1.2em
            // line-height, 2 blocks and an existing 0.5 line-height margin give 0.5 + 2 / 1.2,
            // about 2.17.
            margin += blocksToMove / lineHeight;
            propertyMap.put(marginBlockStart,
                    new Measure(margin, UnitType.UNIT_LINE_HEIGHT));
        }else
            LogShortcuts.log(MessageCode.YJ_ADAPTER_NORMALIZATION_MISSING_LINE_HEIGHT);
    }

    /**
     * Adds the inline spacing values to the given starting sum and records in the caller's set
     * which keys were in percent. Percent values are added as they are. Em and rem in vertical
     * writing modes are first resolved, rem against the computed style, then converted to relative
     * units against inlineSize and added. Everything else, including em in horizontal-tb, is
     * logged and left out of the sum.
     */
    private Double sumInlineSpacing(PropertyMap propertyMap,
                    Double sum,
                    Collection<PropertyKey> propertyCollection, Set<PropertyKey> percentProperties,
                    ComputedStyle computedStyle, double inlineSize
    )
    {
        Double summation = sum;
        for (PropertyKey propertyKey : propertyCollection)
        {
            PropertyValue2 propertyValue = propertyMap.get(propertyKey);
            if( propertyValue == null )
                continue;

            MeasureValue measureValue = propertyValue.getMeasure();

            if( measureValue.getUnit() == UnitType.UNIT_PERCENT )
            {
                summation += measureValue.getValue();
                percentProperties.add(propertyKey);
            }
            else if ( writingMode != WritingMode.HORIZONTAL_TB &&
                    (measureValue.getUnit() == UnitType.UNIT_EM || measureValue.getUnit() == UnitType.UNIT_REM))
            {
                Pair<Double, UnitType> pair2 = UnitResolver.resolveWidthInContext(
                        UnitResolver.resolveRemMeasure(computedStyle, measureValue, valueFactory).getValue(),
                        measureValue.getUnit(),
                        inlineSize,
                        ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                        false,
                        new HashMap<>(),
                        writingMode);
                summation += pair2.getFirst();
            }
            else
            {
                LogShortcuts.log(
                        MessageCode.YJ_ADAPTER_NORMALIZATION_VALUE_NOT_IN_PERCENT,
                        new String[] {}
                );
            }
        }
        return summation;
    }

    /**
     * Multiplies each recorded property by the scale and writes it back with its unit unchanged;
     * every key in the set must still be present in the map.
     */
    private void scalePercentProperties(PropertyMap propertyMap, Double indentScale, Set<PropertyKey> percentProperties)
    {
        for(PropertyKey propertyKey: percentProperties)
        {
            MeasureValue measureValue = propertyMap.get(propertyKey).getMeasure();
            Double value = measureValue.getValue() * indentScale;
            UnitType unit = measureValue.getUnit();
            propertyMap.put(propertyKey, new Measure(value, unit));
        }
    }

    /**
     * Invisible containers never merge. Text containers always merge, image and box containers
     * merge only when they have no fixed width, and all other types never merge.
     */
    private boolean shouldMergeSpacing(final Container2 container, final ViewSource viewSource)
    {
        if (ContainerUtils.isInvisibleContainer(container, true)) {
            return false;
        }

        ElementType2 elementType2 = container.getElementType();
        if (elementType2 == ElementType2.TEXT) {
            return true;
        } else if (elementType2 == ElementType2.IMAGE && !ContainerUtils.hasFixedWidth(container, viewSource)) {
            return true;
        } else if (elementType2 == ElementType2.BOX && !ContainerUtils.hasFixedWidth(container, viewSource)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Merges the inline-start and inline-end paddings into the matching margins.
     * 
     * @param propertyMap property map to normalize
     */
    private void mergePaddingIntoMargin(final PropertyMap propertyMap)
    {
        // The start and end sides are merged independently, so one side can merge while the other
        // keeps its padding.
        mergeSpacing(propertyMap,LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START, writingMode, direction),
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_INLINE_START, writingMode, direction));
        mergeSpacing(propertyMap,LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_END, writingMode, direction),
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_INLINE_END, writingMode, direction));
    }

    /**
     * Folds the padding at paddingValue into the margin at marginValue. In horizontal-tb writing
     * mode a margin or padding not in percent is logged, but the merge still goes ahead.
     */
    private void mergeSpacing(PropertyMap propertyMap, PropertyKey marginValue, PropertyKey paddingValue)
    {
        final PropertyValue2 resolvedMarginValue = propertyMap.get(marginValue);
        final PropertyValue2 resolvedPaddingValue = propertyMap.get(paddingValue);
        if ( writingMode == WritingMode.HORIZONTAL_TB )
        {
            if (resolvedMarginValue != null
                && resolvedMarginValue.getMeasure().getUnit() != UnitType.UNIT_PERCENT)
            {
                LogShortcuts.log(
                        MessageCode.YJCONVCOMMON_HORIZONTAL_MARGIN_PADDING_NOT_IN_PERCENTAGE,
                        new String[] {}
                );
            }
            if (resolvedPaddingValue != null
                && resolvedPaddingValue.getMeasure().getUnit() != UnitType.UNIT_PERCENT)
            {
                LogShortcuts.log(
                        MessageCode.YJCONVCOMMON_HORIZONTAL_MARGIN_PADDING_NOT_IN_PERCENTAGE,
                        new String[] {}
                );
            }
        }

        // Without padding there is nothing to fold, and the margin is kept as it is.
        if (resolvedPaddingValue == null)
        {
            return;
        }

        // With no margin, the padding value itself is moved to the margin key.
        if (resolvedMarginValue == null)
        {
            propertyMap.put(marginValue, resolvedPaddingValue);
            propertyMap.remove(paddingValue);
        }
        else
        {
            MeasureValue resolvedMarginMeasure = resolvedMarginValue.getMeasure();
            MeasureValue resolvedPaddingMeasure = resolvedPaddingValue.getMeasure();

            // Values are added only when both have the same unit; for example, a 5 percent margin
            // and a 3 percent padding give an 8 percent margin. With different units both entries
            // are kept.
            if (resolvedMarginMeasure.getUnit() == resolvedPaddingMeasure.getUnit())
            {
                propertyMap.put(marginValue, valueFactory.createMeasure(
                        resolvedMarginMeasure.getValue() + resolvedPaddingMeasure.getValue(),
                        resolvedPaddingMeasure.getUnit())
                );
                propertyMap.remove(paddingValue);
            }
        }
    }

    /**
     * Resolves text-indent, including indent gained from leading spaces. It stores the result in
     * em when it is small and there is no inline-start spacing, and in percent otherwise. A
     * negative indent on an eligible content list is handed to the children instead. Unit errors
     * are logged and do not propagate, so normalizeContainer carries on.
     */
    private void normalizeTextIndent(final PropertyMap propertyMap,
                                      final ComputedStyle computedStyle,
                                      final Double inlineSize,
                                      final Container2 container,
                                      final Double percentBase)
    {
        if (IMAGE_TYPES.contains(container.getElementType())) {
            return;
        }

        final PropertyValue2 textIndentProperty = propertyMap.get(TEXT_INDENT_PROPERTY);
        UnitType textIndentUnit = null;
        double textIndentValue = 0;
        MeasureValue fontSize = computedStyle.getProperty(PropertyKey.FONT_SIZE).getMeasure();
        TextStyle textStyle = SourceMap.getInstance().createSource(container).resolve();
        try {
            if (textIndentProperty != null) {
                MeasureValue textIndent = textIndentProperty.getMeasure();
                textIndentUnit = textIndent.getUnit();
                // Resolution starts from 0 and uses the font size and parent inline size. When
                // there is no local text-indent the value stays 0, and the leading-space
                // conversion builds on that.
                textIndentValue = UnitResolver.resolveLength(
                        textIndentValue,
                        textIndent,
                        fontSize,
                        inlineSize,
                        MessageCode.YJUNITNORMALIZER_TEXT_INDENT_USED_WITH_UNSUPPORTED_UNIT,
                        textStyle,
                        document.getDirectionWritingMode());
            }

            // Convert leading spaces of the content into text-indent
            final LeadingSpaceNormalizer converter = new LeadingSpaceNormalizer(
                    config.getOverrideStyle(),
                    document,
                    getStyleOverride());
            final double convertedTextIndentValue =
                    converter.normalizeLeadingSpace(container, textIndentValue);
            // Any difference, however small, counts as a conversion.
            boolean isNbspModified = convertedTextIndentValue != textIndentValue;
            metrics.setMetric(MetricName.IS_NBSP_CONVERTED_TO_TEXT_INDENT, isNbspModified);
            // Rounded to three decimals with half-up; for example, 1.23456 becomes 1.235.
            BigDecimal bigDecimal = new BigDecimal(convertedTextIndentValue).setScale(3, RoundingMode.HALF_UP);
            double finalTextIndentValue = bigDecimal.doubleValue();

            // Without a local text-indent and without converted spaces there is nothing to normalize
            if (textIndentProperty == null && !isNbspModified) {
                return;
            }

            // Without a local text-indent, add the inherited text-indent to the converted value
            if (textIndentProperty == null && isNbspModified) {
                // The inherited indent is resolved against an inline size of 100 and added to the
                // unrounded converted value, which is then rounded again.
                PropertyValue2 defaultTextIndentProperty  = computedStyle.getProperty(TEXT_INDENT_PROPERTY);
                if (defaultTextIndentProperty != null) {
                    MeasureValue textIndent = defaultTextIndentProperty.getMeasure();
                    double textIndentProcessedLength = UnitResolver.resolveLength(
                            textIndent.getValue(),
                            textIndent,
                            fontSize,
                            100.0,
                            MessageCode.YJUNITNORMALIZER_TEXT_INDENT_USED_WITH_UNSUPPORTED_UNIT,
                            textStyle,
                            document.getDirectionWritingMode());
                    double PRE_ROUNDED_VALUE = textIndentProcessedLength + convertedTextIndentValue;
                    bigDecimal = new BigDecimal(PRE_ROUNDED_VALUE).setScale(3, RoundingMode.HALF_UP);
                    finalTextIndentValue = bigDecimal.doubleValue();
                }
            }

            PropertyValue2 marginStart = computedStyle.getProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_INLINE_START, writingMode, direction));
            PropertyValue2 paddingStart = computedStyle.getProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_INLINE_START, writingMode, direction));
            Pair<Double, UnitType> resolved;
            // Because && binds tighter than ||, em is chosen in two cases: an em indent in a
            // vertical writing mode, or an indent no larger than MAX_EM_INDENT when the computed
            // inline-start margin and padding are absent or zero. For example, 2.5 with no start
            // spacing stays 2.5em, while 6 goes to percent.
            if (writingMode != WritingMode.HORIZONTAL_TB && textIndentUnit == UnitType.UNIT_EM
                    || !(finalTextIndentValue > MAX_EM_INDENT)
                    && (marginStart == null || marginStart.getMeasure().getValue() == 0)
                    && (paddingStart == null || paddingStart.getMeasure().getValue() == 0)) {
                resolved = Pair.of(finalTextIndentValue, UnitType.UNIT_EM);
                boolean isEmChanged = UnitType.UNIT_EM != textIndentUnit;
                metrics.setMetric(MetricName.IS_TEXT_INDENT_CONVERTED_TO_EM, isEmChanged);
            } else {
                // The value is scaled by the font size before the em-to-percent conversion; a zero
                // font size leaves it unchanged.
                if (fontSize.getValue() != 0) {
                    finalTextIndentValue *= fontSize.getValue();
                }
                // Converted to a relative unit against the percent base, then capped for table
                // rows.
                resolved = capForTableRow(container,
                        UnitResolver.resolveWidthInContext(
                                finalTextIndentValue,
                                UnitType.UNIT_EM,
                                percentBase,
                                ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi(),
                                true,
                                DefaultErrorValues.ZERO_ERROR_VALUES,
                                writingMode));

                boolean isPercentChanged = UnitType.UNIT_PERCENT != textIndentUnit;
                metrics.setMetric(MetricName.IS_TEXT_INDENT_CONVERTED_TO_PERCENT, isPercentChanged);
            }

            final PropertyValue2 resolvedValue = valueFactory.createMeasure(resolved.getFirst(), resolved.getSecond());

            // Only the resolved value decides whether the indent moves; what the children receive
            // is the container's local text-indent property as it was read.
            if (shouldMoveToChildren(container, computedStyle, resolvedValue)) {
                for(final Container2 childContainer : container.getChildren())
                {
                    // Children that already set their own text-indent keep it; a child without a
                    // style sheet gets one built for it.
                    if(childContainer.getStyleSheet() == null || !childContainer.getStyleSheet().getProperties().contains(TEXT_INDENT_PROPERTY))
                    {
                        final ViewSource viewSource = YjStyleUtils.createStyleWithDefaultName(
                                childContainer.getStyleSheet(),
                                document);

                        // Copy the parent's text-indent to children that don't set their own
                        final PropertyMap container2PropertyMap = viewSource.getProperties();
                        container2PropertyMap.put(TEXT_INDENT_PROPERTY,textIndentProperty);

                        childContainer.setStyleSheet(styleCacheManager.getCachedStyle(viewSource));
                    }
                }

                // In this branch the container keeps no text-indent of its own.
                propertyMap.remove(TEXT_INDENT_PROPERTY);
            }
            else {
                propertyMap.put(TEXT_INDENT_PROPERTY, resolvedValue);
            }
        } catch (UncheckedLoggingException ule) {
            // Logged with the exception's own level and the container's text style.
            LogShortcuts.log(
                    ule.getLevel(),
                    textStyle,
                    new String[] {});
        } catch (IllegalArgumentException iae) {
            LogShortcuts.log(
                    MessageCode.YJUNITNORMALIZER_TEXT_INDENT_USED_WITH_UNSUPPORTED_UNIT,
                    textStyle,
                    new String[] {});
        }
    }

    /**
     * Returns MAX_ROW_PERCENT with the original unit when the container has a table-row ancestor
     * and the value is larger; otherwise returns the pair unchanged. For example, 85 inside a row
     * becomes 70.
     */
    private Pair<Double, UnitType> capForTableRow(final Container2 container,
                                                            final Pair<Double, UnitType> textIndent) {
        // Caps the text-indent percentage at MAX_ROW_PERCENT inside table rows
        if(ContainerUtils.hasAncestorOfType(container, ElementType2.TABLE_ROW)
                && textIndent.getFirst() > MAX_ROW_PERCENT) {
            return Pair.of(MAX_ROW_PERCENT, textIndent.getSecond());
        }
        else
        {
            return textIndent;
        }
    }

    /**
     * Decides whether a negative text-indent is moved from a content list container
     * to its children.
     * @param container Container to evaluate
     * @param computedStyle computed style of the container
     * @param inlineSize resolved text-indent value
     * @return returns whether to move the text-indent to the children
     */
    private boolean shouldMoveToChildren(final Container2 container,
                                   final ComputedStyle computedStyle,
                                   final PropertyValue2 inlineSize)
    {
        // Only a negative indent can move, and table elements never move it. Otherwise it moves
        // only from a content list with children that has a positive computed width and is not
        // itself a renderable text content list.
        if( inlineSize == null || inlineSize.getMeasure().getValue() >= 0) {
            return false;
        } else if ( container == null || TABLE_TYPES.contains(container.getElementType())) {
            return false;
        } else if ( container.getContentKind() == ContentKind.CONTENT_LIST
                && !container.getChildren().isEmpty()) {
            if ( hasInlineSize(computedStyle)
                    && !hasContentList(container)) {
                return true;
            }
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Checks the physical WIDTH key directly, not the inline-size key mapped for the writing mode,
     * and needs a value above zero.
     */
    private boolean hasInlineSize(ComputedStyle computedStyle) {
        return computedStyle != null
                && computedStyle.getProperties() != null
                && computedStyle.getProperties().contains(PropertyKey.WIDTH)
                && computedStyle.getProperty(PropertyKey.WIDTH).getMeasure().getValue() > 0;
    }

    /**
     * True only for a text content list with children that StyleMerger judges renderable; the cast
     * relies on such text containers being ScrollableContainer instances.
     */
    private boolean hasContentList(final Container2 container) {
        if ( container == null || container.getChildren().isEmpty())
        {
            return false;
        }
        else if ( container.getElementType() == ElementType2.TEXT &&
                container.getContentKind() == ContentKind.CONTENT_LIST )
        {
            return StyleMerger.hasRenderableContentList((ScrollableContainer) container, valueFactory);
        }
        else
        {
            return false;
        }
    }

}
