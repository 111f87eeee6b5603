/*
 * Rewrites the inline size of image containers so it is expressed relative to the containing
 * width, usually as a percentage. normalizeContainer maps the logical inline and block sizes to
 * physical keys for the current writing mode and reads the parent's computed inline size.
 * resolveSizeConversion then picks a source size: a declared inline size, a size derived from the
 * declared block size and the resource's aspect ratio, or the resource's own pixel width. When the
 * parent width is unusable, computeTablePercentWidth and computeAvailableWidth supply fallbacks;
 * the size is then converted, written through applyConvertedWidth, and recorded as fixed or not in
 * the metrics.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.anchor.Anchor;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.context.factory.SourceMap;
import com.amazon.error.LogShortcuts;
import com.amazon.logging.Logger;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.container.cast.ContainerCasts;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.stroke.normalize.NormalizationBounds;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;
import com.amazon.math.UnitResolver;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.kfx.features.Pair;
import com.amazon.style2.Triple;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Normalize Images in Containers to percent width
 */
public class BlockImageNormalizer extends UnitNormalizer {

    private static final Logger LOGGER = MessageLoaderFactory.getInstance();

    /**
     * Physical keys for the logical inline and block sizes, shared by normalizeContainer and every
     * helper that reads or writes sizes.
     */
    private PropertyKey inlineSizeProperty = null;
    private PropertyKey blockSizeProperty = null;

    /**
     * Creates the normalizer.
     * 
     * @param document The document
     * @param styleCache The style cache manager
     * @param metrics The style metrics collector
     * @param config unit normalizer config, normalizer specific configs
     */
    public BlockImageNormalizer(final DocumentModel document, final StyleCacheManager styleCache,
            final StyleMetrics metrics, final UnitNormalizerConfig config) {
        super(document, styleCache, metrics, config);
    }

    /*
     * Image containers inside a table are normalized against the width of the
     * ancestor table element.
     */
    @Override
    public void normalizeContainer(final Container2 container, final ComputedStyle computedStyle) {

        // Both keys must be recomputed before any check below, because isTableSizeDefined,
        // resolveSizeConversion, computeAvailableWidth and applyInlineSizeStyle all read these
        // fields rather than taking them as arguments.
        this.inlineSizeProperty =
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction);
        this.blockSizeProperty =
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE, writingMode, direction);

        Validate.notNull(container, "Abstract Container2 to be width normalized can not be null");
        Validate.notNull(computedStyle, "Computed Style cannot be null.");
        final ComputedStyle parentStyle = computedStyle.getParent();
        Validate.notNull(parentStyle, "Parent Computed Style cannot be null.");
        final MeasureValue parentSize =
                parentStyle.getProperty(this.inlineSizeProperty).getMeasure();
        Validate.notNull(parentSize,
                "Parent inline size Measure from Computed Style cannot be null.");
        // Only the amount of the parent measure is taken here and used as the context width.
        Double pixelWidth = Double.valueOf(parentSize.getAmount());


        // Retrieve container
        final ImageContainer image = ContainerCasts.asImage(container);

        // If this is part of a table, and table height and width is not defined, do nothing.
        if (!isTableSizeDefined(image)) {
            // A container with no table ancestor always passes; inside a table, an image that
            // declares neither inline nor block size is left untouched.
            return;
        }

        // A null triple means no size can be derived: the block size is percent-only, or the
        // resource block size is zero or missing.
        Triple<Double, UnitType, ConversionUnit> sizeTriple = resolveSizeConversion(image);

        if (sizeTriple == null) {
            return;
        }

        // A percent source skips both width fallbacks below and is only capped, since it is never
        // resolved against a context width.
        boolean percentOriginalUnit = UnitType.UNIT_PERCENT.equals(sizeTriple.getSecond());

        /*
         * If the parent's computed width is 0, fall back to the table width, then to the
         * width available in the computed style, and finally make the image occupy the full page.
         */
        if (pixelWidth.equals(NormalizationBounds.MIN_VALUE) && !percentOriginalUnit) {
            // First fallback: the image size resolved against the nearest table ancestor's width;
            // this stays NormalizationBounds.MIN_VALUE when no table width is found.
            pixelWidth = computeTablePercentWidth(image, sizeTriple);

            if (pixelWidth.equals(NormalizationBounds.MIN_VALUE)) {
                // Second fallback: the inherited inline size minus this element's inline spacing.
                pixelWidth = computeAvailableWidth(computedStyle);
            }

            if (pixelWidth <= NormalizationBounds.MIN_VALUE) {
                final Anchor parentComputedStyleFoundAnchor =
                        SourceMap.getInstance().createSource(image, 0);
                LogShortcuts.log(
                        MessageCode.YJUNITNORMALIZER_BLOCK_IMG_ZERO_PARENT_COMPUTED_WIDTH,
                        parentComputedStyleFoundAnchor.resolve(), new String[]{});

                // Last resort, after logging: NormalizationBounds.MAX_VALUE is used as the context
                // width.
                pixelWidth = NormalizationBounds.MAX_VALUE;
            }
        }

        // Runs after the block above, so a width produced there is checked again; a negative
        // parent width skips the table fallback and goes straight to the available width.
        if (pixelWidth < 0.0 && !percentOriginalUnit) {

            pixelWidth = computeAvailableWidth(computedStyle);

            if (pixelWidth <= NormalizationBounds.MIN_VALUE) {
                final Anchor parentComputedStyleFoundAnchor =
                        SourceMap.getInstance().createSource(image, 0);
                LogShortcuts.log(
                        MessageCode.YJUNITNORMALIZER_BLOCK_IMG_NEGATIVE_PARENT_COMPUTED_WIDTH,
                        parentComputedStyleFoundAnchor.resolve(), new String[]{});

                pixelWidth = NormalizationBounds.MAX_VALUE;
            }
        }

        // Defaults to the source amount and unit, which is what a percent source within bounds
        // keeps.
        Pair<Double, UnitType> convertedSizeUnit = Pair.of(sizeTriple.getFirst(), sizeTriple.getSecond());

        // Convert to percent
        if (percentOriginalUnit) {
            // Percent amounts above NormalizationBounds.MAX_VALUE are capped to it; lower ones
            // pass through unchanged.
            if (sizeTriple.getFirst() > NormalizationBounds.MAX_VALUE) {
                convertedSizeUnit = Pair.of(NormalizationBounds.MAX_VALUE, sizeTriple.getSecond());
            }
        } else {
            // pixelWidth goes through percentToPixels, so it is read as a percentage of the
            // default parent size; for example 50 gives half that size as the context for the
            // conversion.
            convertedSizeUnit =
                    UnitResolver.resolveWidthInContext(sizeTriple.getFirst(),
                            sizeTriple.getSecond(), percentToPixels(pixelWidth),
                            sizeTriple.getThird().getDpi(), false,
                            DefaultErrorValues.DEFAULT_ERROR_VALUES, document.getDirectionWritingMode());
        }

        // Style as it was before the converted width is applied
        ViewSource sizeStyle =
                YjStyleUtils.createStyleWithDefaultName(image.getStyleSheet(), document);

        // Apply Inline-size style for image in term of percentage
        applyConvertedWidth(image, convertedSizeUnit);

        // This copy is taken after applyConvertedWidth, so it already holds the converted inline
        // size and any constraint added below is layered on top of it, while hasInlineSizeEm reads
        // sizeStyle, the copy taken before the conversion.
        ViewSource inlineStyle =
                YjStyleUtils.createStyleWithDefaultName(image.getStyleSheet(), document);

        // For a table row container, only the max inline size is constrained.
        if (ContainerUtils.hasAncestorOfType(image, ElementType2.TABLE_ROW)) {
            // Inside a table row, the original unconverted amount and unit become the max inline
            // size next to the converted inline size.
            inlineStyle.getDescriptor().setProperty(
                    LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_MAX_SIZE, writingMode, direction),
                    valueFactory.createMeasure(sizeTriple.getFirst(), sizeTriple.getSecond()));
            image.setStyleSheet(styleCacheManager.getCachedStyle(inlineStyle));

        } else if (hasInlineSizeEm(sizeStyle)) {
            // Applies only when hasInlineSizeEm accepts the pre-conversion style; otherwise the
            // style installed by applyConvertedWidth stays as it is.
            setMaxInlineSize(inlineStyle);
            image.setStyleSheet(styleCacheManager.getCachedStyle(inlineStyle));
        }

        // log width conversion
        boolean isFixed = logFixedWidthConversion(image.getId(), sizeTriple, convertedSizeUnit, pixelWidth);

        // Records true whenever the source unit is anything other than percent.
        this.metrics.setMetric(MetricName.IS_BLOCK_IMAGE_FIXED, isFixed);
    }

    /**
     * Returns NormalizationBounds.MIN_VALUE when no table ancestor width is found. Otherwise the
     * table width becomes a percent of UnitResolver.DEFAULT_PARENT_DIMENSION, and the image size
     * is resolved against that share of the default parent size. Example: a table width of half
     * DEFAULT_PARENT_DIMENSION gives 50, so the context is half the default parent size. Only the
     * amount of the resolved pair is returned.
     */
    private Double computeTablePercentWidth(ImageContainer image,
            Triple<Double, UnitType, ConversionUnit> sizeTriple) {
        Double parentWidth = NormalizationBounds.MIN_VALUE;

        Double tableWidth = ContainerUtils.getAncestorWidth(image, ElementType2.TABLE);
        if (tableWidth.equals(NormalizationBounds.MIN_VALUE)) {
            return parentWidth;
        }

        Double tableWidthPercent = (tableWidth * 100)/UnitResolver.DEFAULT_PARENT_DIMENSION;
        parentWidth = UnitResolver.resolveWidthInContext(sizeTriple.getFirst(),
                sizeTriple.getSecond(), percentToPixels(tableWidthPercent),
                sizeTriple.getThird().getDpi(), false,
                DefaultErrorValues.DEFAULT_ERROR_VALUES, document.getDirectionWritingMode()).getFirst();


        return parentWidth;
    }

    /**
     * Subtracts this element's local inline spacing values from the inherited inline size. The
     * spacing total starts from NormalizationBounds.MIN_VALUE, and while it stays below
     * NormalizationBounds.MAX_VALUE it is subtracted as is.
     */
    private Double computeAvailableWidth(ComputedStyle computedStyle) {
        Double pixelsNotImage = NormalizationBounds.MIN_VALUE;

        Validate.notNull(computedStyle, "Computed Style cannot be null.");
        final Double pixelWidth = ContainerUtils.findInheritedValue(computedStyle, this.inlineSizeProperty);

        // The individual values are kept so they can be rescaled one by one if the total turns out
        // too large.
        List<Double> localPropertyValues = new ArrayList<>();
        for (LogicalProperty property : LogicalPropertySets.INLINE_SPACING){
            Double localValue = ContainerUtils.getLocalValue(computedStyle,
                    LogicalPropertyMapper.toPhysicalProperty(property, writingMode, direction));
            pixelsNotImage += localValue;
            localPropertyValues.add(localValue);
        }
        if(pixelsNotImage < NormalizationBounds.MAX_VALUE){
            return pixelWidth - pixelsNotImage;
        }
        // Scale the inline spacing so that it sums up to 70
        Double numerator = 70d;
        // When the spacing total is too large, each value is multiplied by 70 divided by that
        // total before being summed; for example, a total of 140 gives a multiplier of 0.5, so
        // values 80 and 60 become 40 and 30.
        Double constraintMultiplier = numerator/pixelsNotImage;

        Double calculatedImageMargin = NormalizationBounds.MIN_VALUE;
        for(Double localValue : localPropertyValues){
            calculatedImageMargin += localValue * constraintMultiplier;
        }

        pixelsNotImage = pixelWidth - calculatedImageMargin;

        return pixelsNotImage;
    }

    /**
     * Returns true for any container without a table ancestor; inside a table it needs a style
     * sheet that declares the physical inline or block size, and a missing style sheet counts as
     * undefined.
     */
    private boolean isTableSizeDefined(final Container2 container) {

        // Apply only if container is part of table
        if (!ContainerUtils.hasAncestorOfType(container, ElementType2.TABLE)) {
            return true;
        }
        final ViewSource styleSheet = container.getStyleSheet();
        if (styleSheet == null) {
            return false;
        }
        final PropertyMap declarations = styleSheet.getDescriptor();
        if (!declarations.hasProperty(this.inlineSizeProperty)
                && !declarations.hasProperty(this.blockSizeProperty)) {
            return false;
        }
        return true;
    }

    /**
     * Scales the default parent size for the document's writing mode by a percentage: null means
     * the whole size, 50 means half of it, 200 means double.
     */
    private Double percentToPixels(final Double percentValue) {
        // If percentage value isn't specified.
        if (percentValue == null) {
            return UnitResolver.getDefaultParentSize(document.getDirectionWritingMode());
        } else {
            return (percentValue * UnitResolver.getDefaultParentSize(document.getDirectionWritingMode())) / 100;
        }
    }

    /**
     * Builds a new style from a copy of the image's sheet with the given inline size, and returns
     * the cached version for the caller to install.
     */
    private ViewSource applyInlineSizeStyle(final ImageContainer image, final PropertyValue2 sizeValue) {
        // prepare styles
        final ViewSource viewSource = YjStyleUtils.createStyleWithDefaultName(image.getStyleSheet(), document);
        final PropertyMap box = viewSource.getDescriptor();

        // set the inline size
        box.setProperty(this.inlineSizeProperty, sizeValue);

        // If the image is not a crop image, remove block-size from the image style.
        if (!image.getDebugInfo().hasProperty(PropertyKey.MAX_CROP_PERCENTAGE)
                && !box.hasProperty(PropertyKey.MAX_CROP_PERCENTAGE)) {
            // Unless a max crop percentage appears in the debug info or in the style, the block
            // size is dropped, so only the new inline size is declared.
            box.removeProperty(this.blockSizeProperty);
        }

        return styleCacheManager.getCachedStyle(viewSource);
    }

    /**
     * Chooses the size to convert, in this order: a declared inline size, with fixed-unit
     * conversion; with no block size, the resource inline size in pixels; with a percent block
     * size, null; with a zero or missing resource block size, null; otherwise the inline size
     * scaled from the block size by the resource's aspect ratio.
     */
    private Triple<Double, UnitType, ConversionUnit> resolveSizeConversion(final ImageContainer image) {

        // Retrieve current inline-size value
        final MeasureValue inlineSizeStyleMeasure = findSizeMeasure(image, this.inlineSizeProperty);

        // If an inline size was already specified, use it.
        if (inlineSizeStyleMeasure != null) {
            return new Triple<Double, UnitType, ConversionUnit>(inlineSizeStyleMeasure.getAmount(),
                    inlineSizeStyleMeasure.getUnit(), ConversionUnit.CONVERSION_TO_FIXED_UNITS);
        }

        // If block size is percentage dont handle at all
        final MeasureValue blockSizeStyleMeasure = findSizeMeasure(image, blockSizeProperty);
        final Double resourceInlineSize = getPropertyValue(image,
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.RESOURCE_INLINE_SIZE, writingMode, direction).getName());

        if (blockSizeStyleMeasure == null) {
            // A missing resource inline size yields 0 here, because getPropertyValue returns 0 for
            // absent properties.
            return new Triple<Double, UnitType, ConversionUnit>(resourceInlineSize, UnitType.UNIT_PIXEL,
                    ConversionUnit.CONVERSION_TO_RELATIVE_UNITS);
        } else if (UnitType.UNIT_PERCENT.equals(blockSizeStyleMeasure.getUnit())) {
            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, String.format("BlockImageNormalization: Container2 %s has only percent height %s%%",
                    image.getId(), blockSizeStyleMeasure.getAmount()));
            return null;
        }

        final Double resourceBlockSize = getPropertyValue(image,
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.RESOURCE_BLOCK_SIZE, writingMode, direction).getName());

        // Without a resource block size the aspect ratio is unknown, dont handle at all
        if (resourceBlockSize == 0.00) {
            return null;
        }

        // Example: a declared block size of 2 with resource sizes of 600 inline and 400 block
        // gives 2 * 600 / 400 = 3, kept in the block size's unit.
        final Double resourceInLineSizeInInches = (blockSizeStyleMeasure.getAmount() * resourceInlineSize / resourceBlockSize);

        return new Triple<Double, UnitType, ConversionUnit>(resourceInLineSizeInInches, blockSizeStyleMeasure.getUnit(),
                ConversionUnit.CONVERSION_TO_RELATIVE_UNITS);
    }

    /**
     * Turns the pair into a measure and replaces the image's style sheet with the cached result of
     * applyInlineSizeStyle.
     */
    private void applyConvertedWidth(final ImageContainer image,
            final Pair<Double, UnitType> widthUnit) {
        final ViewSource styleSheet = applyInlineSizeStyle(image,
                valueFactory.createMeasure(widthUnit.getFirst(), widthUnit.getSecond()));
        image.setStyleSheet(styleSheet);
    }

    /**
     * Treats any non-percent source unit as fixed, logs the source width, the converted width and
     * the context width at info level, and returns that flag.
     */
    private boolean logFixedWidthConversion(final long imageId, final Triple<Double, UnitType, ConversionUnit> sizeUnit,
            final Pair<Double, UnitType> convertSizeUnit, final Double pixelWidth) {
        final boolean isFixed = !UnitType.UNIT_PERCENT.equals(sizeUnit.getSecond());
        final String message = String.format(("Block image fixed - " + isFixed + " - normalizing container %s"
                + " Image width %s%s Converted width %s%% Parent width %s%%"), imageId, sizeUnit.getFirst(),
                sizeUnit.getSecond().getName(), convertSizeUnit.getFirst(), pixelWidth);
        LOGGER.info(MessageCode.YJUNITNORMALIZER_GENERAL_INFO, message);
        return isFixed;
    }

    /**
     * This function will do a safe search for a size property in container and return its measure if it exists
     * 
     * @param image the image container
     * @param property the property to look up
     * 
     * @return measure value for the property if exists, else null
     */
    private MeasureValue findSizeMeasure(final ImageContainer image, final PropertyKey property) {
        final ViewSource viewSource = image.getStyleSheet();
        if (viewSource == null) {
            return null;
        }
        final PropertyMap descriptor = viewSource.getDescriptor();
        final PropertyValue2 sizeProperty = descriptor.getProperty(property);
        if (sizeProperty == null) {
            return null;
        }
        return sizeProperty.getMeasure();
    }

    /**
     * This method returns value of property(found with name passed). If property not found it return 0.
     * 
     * @param name
     *            name of property to be returned
     * @return value of property
     */
    private Double getPropertyValue(ImageContainer image, String name) {

        final PropertyMap propertyMap = image.getResource().getProperties();
        final PropertyKey propertyKey = PropertyKey.getPropertyKey(name);
        // A missing property yields 0, which resolveSizeConversion treats as an unknown block size
        // and answers with null.
        if (null == propertyMap.getProperty(propertyKey)) {
            return 0.00;
        }

        return (double) propertyMap.getProperty(propertyKey).getLong();

    }
}
