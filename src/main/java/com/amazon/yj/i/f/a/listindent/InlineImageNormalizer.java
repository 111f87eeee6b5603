/*
 * Rewrites an inline image container's inline and block sizes as em amounts relative to the
 * computed font size, choosing a formula by which style sizes are set. normalizeContainer
 * validates the computed style, reads the style sheet sizes and the image resource's pixel sizes,
 * and resets non-positive style sizes to 100 percent. It then dispatches to fromPixels,
 * fromMeasures, fromInlineAndRatio or fromBlockAndRatio, each of which divides its em values by
 * the font size amount. writeResult stores them in a new cached style, after which the container
 * is flagged and an inline-image metric is recorded. Images already sized in em on both axes are
 * left unchanged, as are images whose block size is in percent.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.BooleanValue;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.anchor.Anchor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.error.LogShortcuts;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.math.UnitConversion;
import com.amazon.math.UnitResolver;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.cast.ContainerCasts;
import com.amazon.yj.transform.units.normalize.model.NormalizedSize;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import org.apache.commons.lang3.Validate;

/**
 * This UnitNormalizer converts the width and height of the inline images to em units.
 * All width and height container measures are relative to the font-size which is used to layout the image.
 */
public class InlineImageNormalizer extends UnitNormalizer {

	/**
	 * Logger for the percent-height warning and the fixed-dimension info line.
	 */
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	public InlineImageNormalizer(final DocumentModel documentModel,
			final StyleCacheManager styleCacheManager,
			final StyleMetrics styleMetrics,
			final UnitNormalizerConfig unitNormalizerConfig) {
		super(documentModel, styleCacheManager, styleMetrics, unitNormalizerConfig);
	}

	/**
	 * The steps must stay in this order: validation, early exit for em sizes, repair of
	 * non-positive sizes, resource lookup, then dispatch, because each later step relies on the
	 * sizes as the earlier ones adjusted them. When no formula applies, nothing is written and no
	 * metric is set.
	 */
	@Override
	public void normalizeContainer(final Container2 container, final ComputedStyle computedStyle) {
		Validate.notNull(container, "Input Container2 cannot be null");
		Validate.notNull(computedStyle, "Current container computed style cannot be null");

		// The font size amount is the divisor in every from* method, so zero is rejected here with
		// IllegalArgumentException.
		MeasureValue computedFontSize = computedStyle.getProperty(PropertyKey.FONT_SIZE).getMeasure();
		Validate.isTrue(computedFontSize.getAmount() != 0.0,
        "Computed Font Size should not be 0 for division");

		PropertyKey physicalInlineSizeKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE,
			writingMode, direction);

		MeasureValue computedMeasuredInlineSize = computedStyle
        .getProperty(physicalInlineSizeKey).getMeasure();

		// Percent is required because fromMeasures and fromInlineAndRatio treat this amount as a
		// percentage of the default parent size.
		Validate.isTrue(UnitType.UNIT_PERCENT.equals(computedMeasuredInlineSize.getUnit()),
        "Computed Width should be in percentage");

		ImageContainer imgContainer = ContainerCasts.asImage(container);
		ViewSource styleSheet = imgContainer.getStyleSheet();

		PropertyMap resourceStyle = imgContainer.getResource().getProperties();

		MeasureValue styleInlineSize = null;
		MeasureValue styleBlockSize = null;

		// Logical inline and block sizes are mapped to physical keys using the inherited
		// writingMode and direction; the same keys are used both to read the sheet and to repair
		// it.
		PropertyKey inlineSizeKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE,
        writingMode, direction);

		PropertyKey blockSizeKey = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE,
        writingMode, direction);

		// Without a style sheet both style sizes stay null, which leads to the pixel-based case
		// below.
		if (styleSheet != null) {
			PropertyMap styleMap = styleSheet.getDescriptor();
			PropertyValue2 pvWidth = styleMap.getProperty(inlineSizeKey);
			PropertyValue2 pvHeight = styleMap.getProperty(blockSizeKey);
			styleInlineSize = (pvWidth == null ? null : pvWidth.getMeasure());
			styleBlockSize = (pvHeight == null ? null : pvHeight.getMeasure());
		}

		// Nothing to do when both sizes are already em: the method returns before any logging,
		// rewriting or metric.
		if (styleInlineSize != null
        && styleInlineSize.getUnit().equals(UnitType.UNIT_EM)
        && styleBlockSize != null
        && styleBlockSize.getUnit().equals(UnitType.UNIT_EM)) {
			return;
		}

		// A non-positive computed inline size makes a non-em style inline size unusable, so it is
		// dropped and the image falls into a case without an inline size; an em inline size is
		// kept.
		if (computedMeasuredInlineSize.getAmount() <= 0.0) {
			Anchor anchor = SourceMap.getInstance().createSource(container, 0);
			LogShortcuts.log(MessageCode.YJUNITNORMALIZER_INLINE_IMG_NON_POSITIVE_COMPUTED_WIDTH,
          anchor.resolve(), new String[]{});

			if (styleInlineSize != null && !styleInlineSize.getUnit().equals(UnitType.UNIT_EM)) {
				styleInlineSize = null;
			}
		}

		// styleInlineSize is non-null only when the style sheet exists, so getStyleSheet() below
		// is non-null. The replacement is written into that sheet's own descriptor, and the local
		// is re-read so later branches see the percent value.
		if (styleInlineSize != null && styleInlineSize.getAmount() <= 0.0) {
			Anchor anchor = SourceMap.getInstance().createSource(imgContainer, 0);
			LogShortcuts.log(MessageCode.YJUNITNORMALIZER_INLINE_IMG_NON_POSITIVE_WIDTH,
          anchor.resolve(), new String[]{});
			PropertyMap containerStyleMap = container.getStyleSheet().getDescriptor();
			/**
			 * overriding the inline width to 100%.
			 */
			containerStyleMap.setProperty(inlineSizeKey, valueFactory.createMeasure(100L,
          UnitType.UNIT_PERCENT));
			styleInlineSize = containerStyleMap.getProperty(inlineSizeKey).getMeasure();
		}

		// Same repair for the block size. A block size reset to 100 percent then hits a
		// percent-height branch below and returns without writing em sizes.
		if (styleBlockSize != null && styleBlockSize.getAmount() <= 0.0) {
			Anchor anchor = SourceMap.getInstance().createSource(imgContainer, 0);
			LogShortcuts.log(MessageCode.YJUNITNORMALIZER_INLINE_IMG_NON_POSITIVE_HEIGHT, anchor.resolve(),
          new String[]{});
			PropertyMap containerStyleMap = container.getStyleSheet().getDescriptor();

			containerStyleMap.setProperty(blockSizeKey, valueFactory.createMeasure(100L,
          UnitType.UNIT_PERCENT));
			styleBlockSize = containerStyleMap.getProperty(blockSizeKey).getMeasure();
		}

		PropertyKey resourceInlineSizeKey = LogicalPropertyMapper.toPhysicalProperty(
			LogicalProperty.RESOURCE_INLINE_SIZE, writingMode, direction);

		PropertyKey resourceBlockSizeKey = LogicalPropertyMapper.toPhysicalProperty(
			LogicalProperty.RESOURCE_BLOCK_SIZE, writingMode, direction);

		int resourceInlineSizeInPx = 0;
		if (resourceStyle != null && resourceStyle.getProperty(resourceInlineSizeKey) != null) {
			// a resource size of 0 is raised to 1 so that later divisions do not divide by zero
			resourceInlineSizeInPx = Math.max(1, (int) resourceStyle.getProperty(
          resourceInlineSizeKey).getLong());
		}

		// Zero here means the resource has no block size, which also leaves aspectRatio at 0.
		int resourceBlockSizeInPx = 0;
		if (resourceStyle != null && resourceStyle.getProperty(resourceBlockSizeKey) != null) {
			resourceBlockSizeInPx = Math.max(1, (int) resourceStyle.getProperty(
          resourceBlockSizeKey).getLong());
		}

		// For a 300 by 150 pixel resource the ratio is 2.0. A missing resource inline size with a
		// set block size gives 0.0.
		double aspectRatio = 0.0;
		if (resourceBlockSizeInPx != 0) {
			// the aspect ratio is only known when the resource block size is set
			aspectRatio = (double) resourceInlineSizeInPx / (double) resourceBlockSizeInPx;
		}

		// Dispatch on which style sizes are set: neither uses the resource pixels, both use
		// fromMeasures, inline only derives the height from the ratio, and block only derives the
		// width from it.
		NormalizedSize normalizedImage = null;
		if (styleBlockSize == null && styleInlineSize == null) {
			// With no resource size either, normalizedImage stays null and the image keeps its
			// sheet.
			if (resourceInlineSizeInPx != 0 || resourceBlockSizeInPx != 0) {
				normalizedImage = fromPixels(computedFontSize, resourceInlineSizeInPx,
            resourceBlockSizeInPx);
			}
		} else if (styleBlockSize != null && styleInlineSize != null) {
			if (UnitType.UNIT_PERCENT.equals(styleBlockSize.getUnit())) {
				// block sizes in percentage are only logged and left as they are
				String blockSizePercentMessage =
            "InlineImageHeightInPercentage" + "- Container2 ID:" + container.getId()
				+ " Block Size:" + resourceBlockSizeInPx + " Inline Size:" + resourceInlineSizeInPx +
				" Value:" + styleBlockSize.getAmount();

				logger.warn(MessageCode.YJ_UNITNORMALIZER_INLINE_IMG_HEIGHT_IN_PERCENTAGE,
            blockSizePercentMessage);
				return;
			}

			normalizedImage = fromMeasures(computedFontSize, computedMeasuredInlineSize,
          imgContainer, styleInlineSize, styleBlockSize);
		} else if (styleBlockSize == null && styleInlineSize != null) {
			// A zero ratio means the missing size cannot be derived, so nothing is written; this
			// also keeps fromInlineAndRatio from dividing by zero.
			normalizedImage = aspectRatio == 0.0 ? null : fromInlineAndRatio(computedFontSize, computedMeasuredInlineSize,
          imgContainer, styleInlineSize, aspectRatio);
		} else if (styleBlockSize != null && styleInlineSize == null) {

			if (UnitType.UNIT_PERCENT.equals(styleBlockSize.getUnit())) {
				// block sizes in percentage are only logged and left as they are
				String blockSizePercentMessage =
            "InlineImageHeightInPercentage" + "- Container2 ID:" + container.getId()
				+ " Block Size:" + resourceBlockSizeInPx + " Inline Size:" + resourceInlineSizeInPx +
				" Value:" + styleBlockSize.getAmount();

				logger.warn(MessageCode.YJ_UNITNORMALIZER_INLINE_IMG_HEIGHT_IN_PERCENTAGE,
            blockSizePercentMessage);
				return;
			}

			normalizedImage = aspectRatio == 0.0 ? null : fromBlockAndRatio(computedFontSize, imgContainer,
          styleBlockSize, aspectRatio);
		} else {
			Validate.isTrue(false, "Invalid use case found while normalizing inline images.");
		}

		// The metadata flag and the metric are set only when a result was computed and written.
		if (normalizedImage != null) {
			writeResult(imgContainer, normalizedImage);
			imgContainer.getMetadata().setProperty(
        "isDimensionUpdatedBasedOnFontSize", new BooleanValue(true));

			boolean isHeightOrWidthFixed = isDimensionFixed(imgContainer, styleInlineSize,
          styleBlockSize);
			metrics.setMetric(MetricName.IS_INLINE_IMAGE_FIXED, isHeightOrWidthFixed);
		}
	}


	/**
	 * Writes the normalized inline and block sizes in 'em' units to the image container's style sheet.
	 */
	private void writeResult(final ImageContainer imgContainer,
			final NormalizedSize normalizedImage) {
		Validate.notNull(imgContainer, "Image Container2 cannot be null");
		Validate.notNull(normalizedImage, "Inline Image output cannot be null");
		// A new default-named style is built from the current sheet so both em sizes are set
		// together before the cached style replaces the sheet.
		ViewSource imgStyleSource = YjStyleUtils.createStyleWithDefaultName(imgContainer.getStyleSheet(),
        document);

		PropertyValue2 inlineSize = valueFactory.createMeasure(normalizedImage.getInlineSize(), UnitType.UNIT_EM);

		imgStyleSource.getDescriptor().setProperty(LogicalPropertyMapper.toPhysicalProperty(
        LogicalProperty.INLINE_SIZE, writingMode, direction), inlineSize);

		PropertyValue2 blockSize = valueFactory.createMeasure(normalizedImage.getBlockSize(), UnitType.UNIT_EM);

		imgStyleSource.getDescriptor().setProperty(LogicalPropertyMapper.toPhysicalProperty(
        LogicalProperty.BLOCK_SIZE, writingMode, direction), blockSize);

		imgContainer.setStyleSheet(styleCacheManager.getCachedStyle(imgStyleSource));
	}

	/**
	 * Returns Inline size and Block Size in 'em' units,
	 * Converts the image resource dimensions in pixels to 'em' units.
	 * <br>
	 * Used when neither style inline size nor block size is defined.
	 */
	private NormalizedSize fromPixels(final MeasureValue computedWidth,
			final int resourceWidth, final int resourceHeight) {
		// computedWidth carries the computed font size, as passed by normalizeContainer.
		Validate.notNull(computedWidth, "Computed Font Size cannot be null");

		// Each pixel size is turned into em by UnitConversion and then divided by the font size
		// amount. For example, an em value of 4.0 with a font size amount of 2.0 is stored as 2.0.
		double inlineSizeInEm = UnitConversion.pixelsToEm(resourceWidth);
		double blockSizeInEm = UnitConversion.pixelsToEm(resourceHeight);

		double normalizedInlineSize = inlineSizeInEm / computedWidth.getAmount();
		double normalizedBlockSize = blockSizeInEm / computedWidth.getAmount();
		return new NormalizedSize(normalizedInlineSize, normalizedBlockSize);
	}

	/**
	 * Returns Inline size and Block Size in 'em' units,
	 * Converts Defined width and height to 'em' units.
	 *
	 * <br>
	 * When both style inline and block size are defined,
	 * width and height are honored and converted into 'em' units.
	 */
	private NormalizedSize fromMeasures(final MeasureValue computedWidth,
			final MeasureValue computedMeasuredInlineSize, final ImageContainer imgContainer, final
			MeasureValue styleInlineSize,
			final MeasureValue styleBlockSize) {
		Validate.notNull(computedWidth, "Computed Font Size cannot be null");
		Validate.notNull(computedMeasuredInlineSize, "Computed inline size cannot be null");
		Validate.notNull(imgContainer, "Image Container2 cannot be null");
		Validate.notNull(styleInlineSize, "Image Container2 inline size cannot be null");
		Validate.notNull(styleBlockSize, "Image Container2 block size cannot be null");

		double normalizedHeightInEm = -1.0;
		double normalizedWidthInEm = -1.0;
		UnitType styleWidthUnitType = styleInlineSize.getUnit();

		// The block size goes through toEm; a percent block size never reaches here because
		// normalizeContainer returns on it first.
		normalizedHeightInEm = toEm(styleBlockSize, imgContainer);

		// A percent width uses the computed inline size rather than the style amount: 50 percent
		// of a default parent size P becomes P / 2.
		if (UnitType.UNIT_PERCENT.equals(styleWidthUnitType)) {
			normalizedWidthInEm = computedMeasuredInlineSize.getAmount()
			* UnitResolver.getDefaultParentSize(document.getDirectionWritingMode())
			/ 100;
		} else {
			normalizedWidthInEm = toEm(styleInlineSize, imgContainer);
		}

		// Both axes are divided by the font size amount; for example, 3.0 em with a font size
		// amount of 1.5 gives 2.0.
		double normalizedInlineSize = normalizedWidthInEm / computedWidth.getAmount();
		double normalizedBlockSize = normalizedHeightInEm / computedWidth.getAmount();
		return new NormalizedSize(normalizedInlineSize, normalizedBlockSize);
	}

	/**
	 * Returns Inline size and Block Size in 'em' units,
	 * Converts Defined width to 'em' units and height using define width and aspect ratio.
	 *
	 * <br>
	 * Used when the block size is not defined.
	 */
	private NormalizedSize fromInlineAndRatio(final MeasureValue computedWidth,
			final MeasureValue computedMeasuredInlineSize, final ImageContainer imgContainer, final
			MeasureValue styleInlineSize, final double aspectRatio) {
		Validate.notNull(computedWidth, "Computed Font Size cannot be null");
		Validate.notNull(computedMeasuredInlineSize, "Computed inline size cannot be null");
		Validate.notNull(imgContainer, "Image Container2 cannot be null");
		Validate.notNull(styleInlineSize, "Image Container2 inline size cannot be null");

		double normalizedHeightInEm = -1.0;
		double normalizedWidthInEm = -1.0;
		UnitType widthUnitType = styleInlineSize.getUnit();
		// Em widths are used as they are, point widths go through toEm, and percent widths scale
		// the default parent size as in fromMeasures.
		if (UnitType.UNIT_EM.equals(widthUnitType)) {
			normalizedWidthInEm = styleInlineSize.getAmount();
		} else if (UnitType.UNIT_POINT.equals(widthUnitType)) {
			normalizedWidthInEm = toEm(styleInlineSize, imgContainer);
		} else if (UnitType.UNIT_PERCENT.equals(widthUnitType)) {
			normalizedWidthInEm = computedMeasuredInlineSize.getAmount()
			* UnitResolver.getDefaultParentSize(document.getDirectionWritingMode())
			/ 100;
		} else {
			// Any other unit is logged, and the width falls back to 2 before the ratio is applied.
			Anchor anchor = SourceMap.getInstance().createSource(imgContainer, 0);
			LogShortcuts.log(MessageCode.YJUNITNORMALIZER_HEIGHT_WIDTH_UNSUPPORTED_UNIT_FOR_INLINE_IMAGE,
          anchor.resolve(), new String[]{});

			normalizedWidthInEm = 2;
		}
		// The height follows from the resource ratio, which the caller guarantees is non-zero. A
		// width of 4.0 with a ratio of 2.0 gives a height of 2.0, and both are then divided by the
		// font size amount.
		normalizedHeightInEm = normalizedWidthInEm / aspectRatio;
		double normalizedInlineSize = normalizedWidthInEm / computedWidth.getAmount();
		double normalizedBlockSize = normalizedHeightInEm / computedWidth.getAmount();
		return new NormalizedSize(normalizedInlineSize, normalizedBlockSize);
	}

	/**
	 * Returns Inline size and Block Size in 'em' units,
	 * Calculates inline size using block size and aspect ratio.
	 */
	private NormalizedSize fromBlockAndRatio(final MeasureValue computedWidth,
			final ImageContainer imgContainer, final MeasureValue styleBlockSize, final double
			aspectRatio) {
		Validate.notNull(computedWidth, "Computed Font Size cannot be null");
		Validate.notNull(imgContainer, "Image Container2 cannot be null");
		Validate.notNull(styleBlockSize, "Image Container2 Height cannot be null");

		double normalizedHeightInEm = -1.0;
		double normalizedWidthInEm = -1.0;
		UnitType heightUnitType = styleBlockSize.getUnit();
		// The width is the height times the ratio; for example, 3.0 em with a ratio of 2.0 gives
		// 6.0. The caller reaches this only with a non-zero ratio and a non-percent height.
		if (UnitType.UNIT_EM.equals(heightUnitType)) {
			normalizedHeightInEm = styleBlockSize.getAmount();
			normalizedWidthInEm = (normalizedHeightInEm * aspectRatio);
		} else if (UnitType.UNIT_POINT.equals(heightUnitType)) {
			normalizedHeightInEm = toEm(styleBlockSize, imgContainer);
			normalizedWidthInEm = (normalizedHeightInEm * aspectRatio);
		} else {
			// Unsupported units are logged and the height falls back to 2, so the width becomes
			// twice the ratio.
			Anchor anchor = SourceMap.getInstance().createSource(imgContainer, 0);
			LogShortcuts.log(MessageCode.YJUNITNORMALIZER_HEIGHT_WIDTH_UNSUPPORTED_UNIT_FOR_INLINE_IMAGE,
          anchor.resolve(), new String[]{});

			normalizedHeightInEm = 2;
			normalizedWidthInEm = (normalizedHeightInEm * aspectRatio);
		}

		double normalizedInlineSize = normalizedWidthInEm / computedWidth.getAmount();
		double normalizedBlockSize = normalizedHeightInEm / computedWidth.getAmount();
		return new NormalizedSize(normalizedInlineSize, normalizedBlockSize);
	}

	/**
	 * Resolves a style measure value in em or point units to em units.
	 */
	private double toEm(final MeasureValue styleMeasure, final ImageContainer imgContainer) {
		Validate.notNull(styleMeasure, "Style Measure cannot be null");
        double normalizedDim = -1.0;
		UnitType dimension = styleMeasure.getUnit();
		// Em amounts pass through unchanged, point amounts go through
		// UnitConversion.pointsToPicas, and any other unit is logged with a fallback of 2.
		if (UnitType.UNIT_EM.equals(dimension)) {
			normalizedDim = styleMeasure.getAmount();
		} else if (UnitType.UNIT_POINT.equals(dimension)) {
			normalizedDim = UnitConversion.pointsToPicas(styleMeasure.getAmount());
		} else {
			Anchor anchor = SourceMap.getInstance().createSource(imgContainer, 0);
			LogShortcuts.log(MessageCode.YJUNITNORMALIZER_HEIGHT_WIDTH_UNSUPPORTED_UNIT_FOR_INLINE_IMAGE,
          anchor.resolve(), new String[]{});

			normalizedDim = 2;
		}
		return normalizedDim;
	}

	/**
	 * Decides whether an inline image is fixed (Em based sizing) or not
	 * @param imgContainer        {@link ImageContainer}
	 * @param styleInlineSize     Width of the inline image
	 * @param styleBlockSize      Height of the inline image
	 * @return                    Whether inline image is fixed or not
	 */
	private boolean isDimensionFixed(
      final ImageContainer imgContainer,
			final MeasureValue styleInlineSize,
      final MeasureValue styleBlockSize) {
		Validate.notNull(imgContainer, "Image Container2 cannnot be null.");
		// The result is false only when both sizes are present and in em; a missing size or any
		// non-em unit on either axis makes it true.
		boolean isHeightOrWidthFixed = styleInlineSize == null ? true : !UnitType.UNIT_EM.equals(styleInlineSize.getUnit());

		isHeightOrWidthFixed = styleBlockSize == null ? true : !UnitType.UNIT_EM.equals(styleBlockSize.getUnit())
      || isHeightOrWidthFixed;

		logger.info(MessageCode.YJUNITNORMALIZER_GENERAL_INFO,
      "Inline image fixed - "
      + isHeightOrWidthFixed + " - container Id - " + imgContainer.getId());

		return isHeightOrWidthFixed;
	}

}
