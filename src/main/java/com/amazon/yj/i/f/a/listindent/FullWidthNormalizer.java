/*
 * Runs the inherited dimension normalization on a container and then forces its inline max size to
 * 100 percent. The override depends on call order: it reads the style sheet only after
 * super.normalizeContainer has finished, so the 100 percent value is written on top of whatever
 * sheet that step left. The result goes into a new default-named style that is cached and set back
 * on the container. A container whose sheet is null after the base step is left as is.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.style.computed.ComputedStyle;

public class FullWidthNormalizer extends BaseDimensionNormalizer {

	public FullWidthNormalizer(
			final DocumentModel documentModel,
			final StyleCacheManager styleCacheManager,
			final StyleMetrics styleMetrics,
			final UnitNormalizerConfig unitNormalizerConfig) {
		super(documentModel, styleCacheManager, styleMetrics, unitNormalizerConfig);
	}


	/**
	 * After the base dimension normalization, sets the inline max size
	 * of the container's style sheet to 100%.
	 */
	@Override
	public void normalizeContainer(
			final Container2 container,
			final ComputedStyle computedStyle) {

		super.normalizeContainer(container, computedStyle);

		ViewSource sourceStyle = container.getStyleSheet();
		if (sourceStyle == null) {
			return;
		}
		ViewSource outputStyle = YjStyleUtils.createStyleWithDefaultName(
				sourceStyle, document);
		PropertyMap propertyMap = outputStyle.getDescriptor();

		PropertyValue2 propertyValue = valueFactory.createMeasure(100.0,
				UnitType.UNIT_PERCENT);
		// inlineMaxSize is the inherited key; any value the style already holds for it is
		// replaced.
		propertyMap.setProperty(inlineMaxSize, propertyValue);
	    container.setStyleSheet(styleCacheManager.getCachedStyle(outputStyle));
	}
}
