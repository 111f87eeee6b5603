/*
 * Rewrites three size properties of a container's style sheet, baseline shift, width and height,
 * by passing each one that is set to the inherited normalizeEm, then replaces the sheet with the
 * cached result. normalizeContainer validates its inputs and builds a new default-named output
 * style from the sheet. It runs the three keys through normalizeProperty and only then swaps in
 * the output, so every lookup still reads the unchanged source sheet. A container with no style
 * sheet is left untouched.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.anchor.Anchor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.style.computed.ComputedStyle;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * This UnitNormalizer normalizes the baseline-shift, width and height of a container's
 * style sheet relative to the font-size which is used to layout the container.
 */
public class BaselineWidthHeightNormalizer extends UnitNormalizer {

	public BaselineWidthHeightNormalizer(final DocumentModel documentModel,
			final StyleCacheManager styleCacheManager,
      final StyleMetrics styleMetrics,
      final UnitNormalizerConfig unitNormalizerConfig) {
		super(documentModel, styleCacheManager, styleMetrics, unitNormalizerConfig);
	}

	@Override
	public void normalizeContainer(final Container2 container,
      final ComputedStyle computedStyle) {

		// Both arguments must be non-null; Validate.notNull throws NullPointerException otherwise.
		Validate.notNull(container, "Input Container2 cannot be null");
		Validate.notNull(computedStyle, "Current container computed style cannot be null");

		ViewSource sourceStyle = container.getStyleSheet();
		if (sourceStyle == null) {
			return;
		}
		// Results go into a separate output style so the source descriptor keeps its original
		// values while all three keys are processed.
		ViewSource outputStyle = YjStyleUtils.createStyleWithDefaultName(sourceStyle,
        document);

		List<PropertyKey> propertyKeys = Arrays.asList(
      PropertyKey.BASELINE_SHIFT,
      PropertyKey.WIDTH,
      PropertyKey.HEIGHT);

		for (PropertyKey key : propertyKeys) {
			normalizeProperty(key, container, computedStyle, outputStyle);
		}
		// The finished style is passed through the style cache manager, and what it returns
		// becomes the container's sheet.
		container.setStyleSheet(styleCacheManager.getCachedStyle(outputStyle));
	}

	/**
	 * Normalizes the given property of the container's style sheet into the output style, when it is set.
	 * @param propertyKey
	 * @param container
	 * @param computedStyle
	 * @param outputStyle
	 */
    private void normalizeProperty(final PropertyKey propertyKey,
			final Container2 container, final ComputedStyle computedStyle,
			final ViewSource outputStyle) {
        // Reads from the container's current sheet, not outputStyle. This sees original values
        // only because normalizeContainer sets the new sheet after its loop.
        PropertyMap propertyMap = container.getStyleSheet().getDescriptor();
		// Keys not set on the source are skipped, leaving outputStyle unchanged for that key.
		if (propertyMap.hasProperty(propertyKey)) {
			PropertyValue2 styleProperty = propertyMap.getProperty(propertyKey);
			// The anchor locates the container for the unsupported-unit message code handed to
			// normalizeEm.
			Anchor anchor = SourceMap.getInstance().createSource(container);
			normalizeEm(outputStyle, propertyKey, styleProperty.getMeasure(), computedStyle,
          MessageCode.YJUNITNORMALIZER_UNSUPPORTED_UNIT_FOR_KVGCONTAINER, anchor.resolve());
		}
	}
}
