package com.amazon.yj.i.f.normalize;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.stroke.normalize.StrokeWidthNormalizer;
import com.amazon.yj.style.computed.ComputedStyle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * This unit normalizer will normalize the container data.
 *
 */
public class ContainerUnitNormalizer extends UnitNormalizer {

    /* Define stroke-width property as unmodifiable property set */
    private static final Set<PropertyKey> STROKE_WIDTH_PROPERTIES = Collections
            .unmodifiableSet(new HashSet<PropertyKey>() {
                {
                    add(PropertyKey.STROKE_WIDTH);
                }
            });

    /**
     * Constructor
     * @param document document model
     * @param styleCacheManager style cache manager
     * @param metrics unit normalizer data collector
     * @param config unit normalizer config
     */
    protected ContainerUnitNormalizer(DocumentModel document, StyleCacheManager styleCacheManager,
            StyleMetrics metrics, UnitNormalizerConfig config) {
        super(document, styleCacheManager, metrics, config);
    }

    @Override
    protected void normalizeContainer(Container2 currentContainer, ComputedStyle computedStyle) {
        Validate.notNull(currentContainer, "container should not be null");
        Validate.notNull(computedStyle, "computedStyle should not be null");

        ViewSource containerStyle = currentContainer.getStyleSheet();
        if (containerStyle == null) {
            return;
        }
        // get the normalized style
        ViewSource resultStyle = YjStyleUtils.createStyleWithDefaultName(containerStyle, document);

        PropertyMap noSelectorStyle = resultStyle.getDescriptor();
        for (PropertyKey property : STROKE_WIDTH_PROPERTIES) {
            // do not process the style if the property value is null
            PropertyValue2 value = noSelectorStyle.getProperty(property);
            if (value == null) {
                continue;
            }
            Anchor compareContainer = SourceMap.getInstance().createSource(currentContainer);

            // Do normalization on currentProperty (to em always)
            normalizeEm(resultStyle, property, value.getMeasure(), computedStyle,
                    MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT, compareContainer.resolve());

            // Normalize stroke-width property
            if (property == PropertyKey.STROKE_WIDTH) {
                StrokeWidthNormalizer.normalize(resultStyle, valueFactory);
            }
        }
        // Set the cached style to the container
        currentContainer.setStyleSheet(styleCacheManager.getCachedStyle(resultStyle));
    }
}
