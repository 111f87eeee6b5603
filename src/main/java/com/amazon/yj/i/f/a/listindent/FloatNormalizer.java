/*
 * Adjusts the WIDTH, MIN_WIDTH and MAX_WIDTH of floated box containers according to the
 * FloatContext set before each call. normalizeContainer skips anything that is not a left or right
 * floated box with visible text and no native container, clears a zero width, then picks a
 * strategy from the context's image and text counts. The helpers edit a copy of the current style
 * sheet and install the cached copy on the element, so a helper that runs later in the same branch
 * sees the earlier edits.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.anchor.Anchor;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.context.factory.SourceMap;
import com.amazon.error.LogShortcuts;
import com.amazon.logging.Logger;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.DefaultErrorValues;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.math.UnitResolver;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.style.computed.ComputedStyle;

/**
 * Normalizes the widths of box containers floated left or right, depending on
 * the image and text counts of the current float context.
 *
 */
public class FloatNormalizer extends UnitNormalizer {

    private static final Logger                  LOGGER                 = MessageLoaderFactory.getInstance();
    /**
     * Shared across calls and set only through setFloatContext; normalizeContainer never resets
     * it, so the last context set applies to every later call until it is replaced.
     */
    private FloatContext floatContext = null;

    // Widths above this value are also set as the max width.
    private static final int MAX_FLOAT_WIDTH = 40;

    // Text floats are fitted only when the maximum height of the float context does not exceed this value.
    private static final int MAX_FLOAT_HEIGHT = 12;
    /**
     * Creates the normalizer.
     *
     * @param document
     *            The document
     * @param styleCache
     *            The style cache manager
     * @param metrics
     *            The style metrics collector
     * @param config
     *            unit normalizer config, normalizer specific configs
     */
    public FloatNormalizer(final DocumentModel document, final StyleCacheManager styleCache,
            final StyleMetrics metrics, final UnitNormalizerConfig config) {
        super(document, styleCache, metrics, config);
    }

    @Override
    public void normalizeContainer(Container2 container , ComputedStyle style) {
        ViewSource styleSheet = container.getStyleSheet();

        if ( styleSheet == null) {
            return;
        }

        if (container.getNativeContainer() != null) {
            return;
        }

        PropertyValue2 floatProperty = styleSheet.getDescriptor().getProperty(PropertyKey.FLOAT);

        if (floatProperty == null) {
            return;
        }

        // The float value is matched case-insensitively; any other value leaves the container
        // alone.
        if ( ! "left".equalsIgnoreCase(floatProperty.getString()) && ! "right".equalsIgnoreCase(floatProperty.getString())) {
            return;
        }

        if ( ! ElementType2.BOX.equals((container.getContainerType())) ) {
            return;
        }

        if ( ! ContainerUtils.hasVisibleText(container)) {
            return;
        }

        // a zero width is removed and the container fitted
        fitZeroWidthFloat(container);

        //if we don't have float context
        if (this.floatContext == null || (floatContext.getImageCount() == 0 &&  floatContext.getTextCount() == 1 ) ) {
            //simple text case
            Anchor containerAnchor = SourceMap.getInstance().createSource(container, 0);
            // fitZeroWidthFloat has already run, so the helpers see a removed zero width as
            // absent. No context at all, or exactly one text and no images, counts as a simple
            // text float: the anchor is registered for content feature version 7.0 and only the em
            // conversion of the width is applied.
            this.metrics.getCache().register("reflow-style", new ContentFeatureVersion(7, 0), containerAnchor.resolve());

            applyImageFloatWidth(container, style);

            LOGGER.debug(MessageCode.YJUNITNORMALIZER_STACKTRACE, "Found simple text float");
            return;
        }

        if ( floatContext.getImageCount() != 0 && floatContext.getTextCount() > 0 ) {
            // Mixed images and text: the width is first normalized to percent and may be mirrored
            // to MAX_WIDTH, then applyTextFloatWidth normalizes it again, copies it to MIN_WIDTH
            // and replaces WIDTH with the context width.
            clampImageFloatWidth(container, style);
            applyTextFloatWidth(container, style);

            LOGGER.debug(MessageCode.YJUNITNORMALIZER_STACKTRACE, "Found image and text complex float");
            return;
        }

        if ( floatContext.getImageCount() > 0 && floatContext.getTextCount() == 0 ) {
            //image only case

            LOGGER.debug(MessageCode.YJUNITNORMALIZER_STACKTRACE, "Found image only complex float");
            // Image-only contexts are left unchanged.
            return;
        }

        if (floatContext.getImageCount() <= 0 && floatContext.getTextCount()  > 0) {
            //text only case
            clampImageFloatWidth(container, style);
            // Text-only contexts reaching here hold more than one text: clamp, em conversion, then
            // fitTextFloatWidth may drop the width entirely. When both counts are zero no branch
            // matches and only the zero-width fit has applied.
            applyImageFloatWidth(container, style);
            fitTextFloatWidth(container, style);
            LOGGER.debug(MessageCode.YJUNITNORMALIZER_STACKTRACE, "Found text only complex float");

        } 

    }

    /**
     * Acts only when the context's max height is at most MAX_FLOAT_HEIGHT, so 12 qualifies and 13
     * does not; the WIDTH is removed and FIT_WIDTH is flagged in the debug info.
     */
    private void fitTextFloatWidth(Container2 element, final ComputedStyle computedStyle) {

        if (floatContext.getMaxHeight() > MAX_FLOAT_HEIGHT) {
            return;
        }

        final ViewSource styleSheet = element.getStyleSheet();

        final PropertyMap styleDecl = styleSheet.getDescriptor();

        final PropertyValue2 floatWidth = styleDecl.getProperty(PropertyKey.WIDTH);

        if (floatWidth == null) {
            return;
        }

        final ViewSource originalStyle =
                YjStyleUtils.createStyleWithDefaultName(styleSheet, document);
        originalStyle.getDescriptor().removeProperty(PropertyKey.WIDTH);
        element.getDebugInfo().setProperty(PropertyKey.FIT_WIDTH, valueFactory.createBooleanValue(true));

        final ViewSource widthStyle = styleCacheManager.getCachedStyle(originalStyle);
        element.setStyleSheet(widthStyle);
    }

    /**
     * Rewrites WIDTH through normalizePercent and, when the resulting amount exceeds
     * MAX_FLOAT_WIDTH, copies it to MAX_WIDTH as well: 55 also gets a MAX_WIDTH of 55, while 40
     * does not. Elements without WIDTH are untouched.
     */
    private void clampImageFloatWidth(Container2 element, final ComputedStyle computedStyle) {

        if (element.getStyleSheet().getDescriptor().getProperty(PropertyKey.WIDTH) == null) {
            return;
        }

        final ViewSource originalStyle =
                YjStyleUtils.createStyleWithDefaultName(element.getStyleSheet(), document);

        final PropertyValue2 widthSizeValue =
                originalStyle.getDescriptor().getProperty(PropertyKey.WIDTH);

        // Convert image width to percentage
        normalizePercent(originalStyle, PropertyKey.WIDTH, widthSizeValue.getMeasure(),
                computedStyle, DefaultErrorValues.DEFAULT_ERROR_VALUES);

        final PropertyValue2 normalizedWidthSize =
                originalStyle.getDescriptor().getProperty(PropertyKey.WIDTH);

        if (normalizedWidthSize.getMeasure().getAmount() > MAX_FLOAT_WIDTH) {
            originalStyle.getDescriptor().setProperty(PropertyKey.MAX_WIDTH, normalizedWidthSize);
        }
        final ViewSource widthStyle = styleCacheManager.getCachedStyle(originalStyle);
        element.setStyleSheet(widthStyle);


    }

    /**
     * Converts WIDTH to percent and keeps that value as MIN_WIDTH, then replaces WIDTH with the
     * float context's width.
     */
    private void applyTextFloatWidth(Container2 element, final ComputedStyle computedStyle) {

        if (element.getStyleSheet().getDescriptor().getProperty(PropertyKey.WIDTH) == null) {
            return;
        }

        final ViewSource originalStyle =
                YjStyleUtils.createStyleWithDefaultName(element.getStyleSheet(), document);

        final PropertyValue2 widthSizeValue =
                originalStyle.getDescriptor().getProperty(PropertyKey.WIDTH);

        // Convert image width to percentage
        normalizePercent(originalStyle, PropertyKey.WIDTH, widthSizeValue.getMeasure(),
                computedStyle, DefaultErrorValues.DEFAULT_ERROR_VALUES);

        final PropertyValue2 originalWidthSize =
                originalStyle.getDescriptor().getProperty(PropertyKey.WIDTH);

        originalStyle.getDescriptor().setProperty(PropertyKey.MIN_WIDTH, originalWidthSize);

        if (this.floatContext.getWidth() == null) {
            // no width known from the float context
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_COMPUTED_WIDTH_NOT_FOUND_FOR_TEXT);
            // Returning here comes before the style sheet is replaced, so the MIN_WIDTH edit on
            // the copy is not installed.
            return;
        } else {

            // Convert the width to points
            final double widthValue = this.floatContext.getWidth().getFirst()
                    * UnitResolver.getUnitFactor(ConversionUnit.CONVERSION_TO_RELATIVE_UNITS);
            final PropertyValue2 widthSize =
                    document.getValueFactory().createMeasure(widthValue, UnitType.UNIT_POINT);

            final Anchor widthAnchor = SourceMap.getInstance().createSource(element);
            normalizeEm(originalStyle, PropertyKey.WIDTH, widthSize.getMeasure(),
                    computedStyle,
                    MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT,
                    widthAnchor.resolve());
        }

        final ViewSource widthStyle = styleCacheManager.getCachedStyle(originalStyle);
        element.setStyleSheet(widthStyle);

    }

    /**
     * Converts WIDTH through normalizeEm unless it is absent or already in rem; the result
     * replaces the element's style sheet.
     */
    private void applyImageFloatWidth(Container2 element, final ComputedStyle computedStyle) {
        final ViewSource styleSheet = element.getStyleSheet();
        final PropertyValue2 floatWidth =
                styleSheet.getDescriptor().getProperty(PropertyKey.WIDTH);

        if (floatWidth == null) {
            return;
        }

        if (UnitType.UNIT_REM.equals(floatWidth.getMeasure().getUnit())) {
            return;
        }

        final ViewSource originalStyle = YjStyleUtils.createStyleWithDefaultName(styleSheet, document);
        final Anchor widthAnchor = SourceMap.getInstance().createSource(element);
        normalizeEm(originalStyle, PropertyKey.WIDTH, floatWidth.getMeasure(), computedStyle,
                MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT, widthAnchor.resolve());

        final ViewSource widthStyle = styleCacheManager.getCachedStyle(originalStyle);

        element.setStyleSheet(widthStyle);
    }

    /**
     * Sets the current float context for the current float.
     *
     * @param floatContext
     *            current float context
     */
    public void setFloatContext(FloatContext floatContext) {
        this.floatContext = floatContext;
    }

    /**
     * Treats any WIDTH whose amount lies strictly between -0.001 and 0.001 as zero: it removes the
     * width, installs the cached style and flags FIT_WIDTH in the debug info. Returns true only in
     * that case.
     */
    private boolean fitZeroWidthFloat(Container2 element) {

        final ViewSource styleSheet = element.getStyleSheet();
        if (styleSheet == null) {
            return false;
        }

        final PropertyMap styleDecl = styleSheet.getDescriptor();

        final PropertyValue2 floatWidth = styleDecl.getProperty(PropertyKey.WIDTH);

        if (floatWidth == null) {
            return false;
        }

        if (floatWidth.getMeasure().getAmount() >= 0.001 || floatWidth.getMeasure().getAmount() <= -0.001) {
            return false;
        }

        final ViewSource originalStyle =
                YjStyleUtils.createStyleWithDefaultName(styleSheet, document);
        originalStyle.getDescriptor().removeProperty(PropertyKey.WIDTH);

        final ViewSource widthStyle = styleCacheManager.getCachedStyle(originalStyle);
        element.setStyleSheet(widthStyle);

        element.getDebugInfo().setProperty(PropertyKey.FIT_WIDTH, valueFactory.createBooleanValue(true));

        return true;
    }
}
