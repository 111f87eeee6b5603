/*
 * Rewrites a container's margin and padding into a replacement inline style and installs that
 * style through the style cache. The physical keys checked come from the logical block-spacing
 * set, mapped with the current writing mode and direction. Each value present in the old style is
 * passed to the inherited normalizeLineHeight, and its result is recorded as a metric.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;
import com.amazon.yj.style.computed.ComputedStyle;

import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

/**
 * Normalizes the margin and padding values of a container's style and records whether they were fixed.
 */
public class MarginPaddingNormalizer extends UnitNormalizer {
    public MarginPaddingNormalizer(DocumentModel document, StyleCacheManager styleCache, StyleMetrics metrics, UnitNormalizerConfig config) {
        super(document, styleCache, metrics,config);
    }

    @Override
    protected void normalizeContainer(Container2 container, ComputedStyle computedStyle) {
        Validate.notNull(container, "Input Container2 cannot be null");
        Validate.notNull(computedStyle, "Current container computed style cannot be null");

        ViewSource oldInlineStyle = container.getStyleSheet();
        // With no inline style there is nothing to normalize, so the container keeps its current
        // style.
        if (oldInlineStyle == null) {
            return;
        }
        // Values are looked up in the old style, while the normalization call receives this
        // replacement, so the lookups do not depend on what earlier iterations wrote.
        ViewSource replacementInlineStyle = YjStyleUtils.createStyleWithDefaultName(oldInlineStyle, document);

        // The same logical spacing can map to different physical sides depending on writing mode
        // and direction.
        for (PropertyKey paddingMarginProperty : LogicalPropertyMapper.toPhysicalProperties(
            new ArrayList<LogicalProperty>(LogicalPropertySets.BLOCK_SPACING), this.writingMode, this.direction)) {
            PropertyValue2 paddingPropertyValue =
                oldInlineStyle.getDescriptor().getProperty(paddingMarginProperty);

            // Properties missing from the old style are skipped and record no metric.
            if (paddingPropertyValue != null) {
                boolean isNormalized =
                    normalizeLineHeight(replacementInlineStyle, paddingMarginProperty,
                        paddingPropertyValue.getMeasure(), computedStyle, container,
                        MessageCode.YJUNITNORMALIZER_MARGIN_PADDING_USED_WITH_UNSUPPORTED_UNIT);
                // The metric is set once for each present property, using that property's result.
                metrics.setMetric(MetricName.IS_VERTICAL_BLOCK_PROPERTIES_FIXED, isNormalized);
            }
        }
        // The replacement is installed even when no spacing property was present.
        container.setStyleSheet(styleCacheManager.getCachedStyle(replacementInlineStyle));
    }
}
