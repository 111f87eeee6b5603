/*
 * Extends the inherited font-size normalization with a special case for a font size of exactly 100
 * percent. After the parent class has run, it rereads the container's style sheet and edits a copy
 * of it. For that case it adds a 100 percent line height, runs normalizeEm on the font size, flags
 * the container metadata and installs the cached style.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.anchor.Anchor;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.BooleanValue;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style.computed.ComputedStyle;

/**
 * Normalizes a 100% font size and sets a 100% line height for it
 */
public class PercentFontSizeNormalizer extends FontSizeNormalizer {

    /**
     * Creates the normalizer.
     * 
     * @param document The document
     * @param styleCache The style cache manager
     * @param metrics The style metrics collector
     * @param config unit normalizer config, normalizer specific configs
     */
    public PercentFontSizeNormalizer(final DocumentModel document, final StyleCacheManager styleCache,
            final StyleMetrics metrics, final UnitNormalizerConfig config) {
        super(document, styleCache, metrics, config);
    }

    @Override
    public void normalizeContainer(final Container2 container, final ComputedStyle computedStyle) {
        // Runs first, so the style sheet read below is whatever the parent class left installed.
        super.normalizeContainer(container, computedStyle);

        final ViewSource viewSource = container.getStyleSheet();
        if (viewSource == null) {
            return;
        }

        final ViewSource originalDeclaration =
                YjStyleUtils.createStyleWithDefaultName(viewSource, document);
        final PropertyMap descriptor = originalDeclaration.getDescriptor();
        if (descriptor.hasProperty(fontSizeProperty)) {
            final MeasureValue originalDimension =
                    descriptor.getProperty(fontSizeProperty).getMeasure();
            final double originalAmount = originalDimension.getAmount();
            final UnitType originalUnit = originalDimension.getUnit();

            // Exact comparison: 100.0 percent matches, while 100.5 percent or 100 in another unit
            // leave the installed style unchanged and the copy is discarded.
            if (originalAmount == 100.0 && originalUnit == UnitType.UNIT_PERCENT) {
                descriptor.setProperty(lineHeightProperty,
                        valueFactory.createMeasure(100.0, UnitType.UNIT_PERCENT));
                final Anchor fontSizeNode =
                        SourceMap.getInstance().createSource(container);
                // The line height is set on the same copy before normalizeEm runs, so both edits
                // reach the style installed below.
                normalizeEm(originalDeclaration, fontSizeProperty,
                        originalDimension, computedStyle,
                        MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT,
                        fontSizeNode.resolve());
                container.getMetadata().setProperty(
                        "isDimensionUpdatedBasedOnFontSize", new BooleanValue(
                                true));
                container.setStyleSheet(styleCacheManager.getCachedStyle(originalDeclaration));
            }
        }
    }
}
