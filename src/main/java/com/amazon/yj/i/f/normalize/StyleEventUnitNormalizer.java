package com.amazon.yj.i.f.normalize;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.stroke.normalize.StrokeWidthNormalizer;
import com.amazon.yj.style.computed.ComputedStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * This unit normalizer will normalize the Style events data.<br/>
 * <p> Normalization Process -
 * <ul>
 * <li> <b> Stroke Width: </b> Stroke width is converted to em and normalized. </li>
 * <li> <b> Block Margins: </b> Block start and end margins are converted to lh. </li>
 * <li> <b> ZeroWidth Content Unit Normalization: </b> Replace percent inline spacing units to em.</li>
 * </ul>
 * </p>
 * 
 * <br/> <b>NOTE:</b> Computed Style needs to be passed as parameter from visitors methods else exception will be thrown.
 * 
 *
 */
public class StyleEventUnitNormalizer extends UnitNormalizer {

    /** Define stroke-width property as unmodifiable property set  */
    private static final Set<PropertyKey> STROKE_WIDTH_PROPERTIES = Collections
            .unmodifiableSet(new HashSet<PropertyKey>() {
                {
                    add(PropertyKey.STROKE_WIDTH);
                }
            });

    /**
     * Block margins normalized to line height units
     */

    private static final Set<LogicalProperty> BLOCK_MARGIN_PROPERTIES = Collections
            .unmodifiableSet(new HashSet<LogicalProperty>() {
                {
                    add(LogicalProperty.MARGIN_BLOCK_START);
                    add(LogicalProperty.MARGIN_BLOCK_END);
                }
            });

    private static final char TEXT_KEY = '$';

    /* Zero width content Unicode */
    private static final int ZERO_WIDTH_SPACE = 0x200b;

    /**
     * Constructor
     * @param document document model
     * @param styleCacheManager style cache manager
     * @param metrics unit normalizer data collector
     * @param config unit normalizer config
     */
    public StyleEventUnitNormalizer(DocumentModel document, StyleCacheManager styleCacheManager,
            StyleMetrics metrics, UnitNormalizerConfig config) {
        super(document, styleCacheManager, metrics, config);
    }

    @Override
    public void normalizeContainer(Container2 currentContainer, ComputedStyle computedStyle) {
        throw new IllegalArgumentException("StyleEvent Normalization on container is not supported");
    }

    /**
     * Normalize the Container's absolute units to relative units
     * 
     * @param styleEvent
     *            style event to be normalized
     * @param computedStyle
     *            computed style
     * @param currentContainer
     *            base container
     */
    protected void normalizeStyleEvent(ViewState styleEvent, ComputedStyle computedStyle, Container2 currentContainer) {
        Validate.notNull(styleEvent, "styleEvent should not be null");

        writingMode = ContainerUtils.getWritingMode(currentContainer, document);
        direction = ContainerUtils.getDirection(currentContainer, document);
        ViewSource styleSource = styleEvent.getSource();
        if (styleSource == null) {
            return;
        }
        Validate.notNull(computedStyle, "computedStyle should not be null for style event Id : " + styleEvent.getId());

        // get the normalized style
        ViewSource resultStyle = YjStyleUtils.createStyleWithDefaultName(styleSource, document);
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
        
        // Normalize block margin values to lh units
        for (PropertyKey property : LogicalPropertyMapper.toPhysicalProperties(new ArrayList<LogicalProperty>(
                BLOCK_MARGIN_PROPERTIES), writingMode, direction)) {
            // do not process the style if the property value is null
            PropertyValue2 value = noSelectorStyle.getProperty(property);
            if (value == null) {
                continue;
            }
            normalizeLineHeight(resultStyle, property, value.getMeasure(), computedStyle, currentContainer,
                    MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT);
        }

        // Check for zero width content
        if (isZeroWidthContent(styleEvent, currentContainer)) {
            // Handle additional inline spacing property change for zero width
            // content.
            List<PropertyKey> inlineSpacingProps = LogicalPropertyMapper.toPhysicalProperties(new ArrayList<LogicalProperty>(LogicalPropertySets.INLINE_SPACING), writingMode, direction);
            Validate.notNull(inlineSpacingProps, "inlineSpacingProps should not be null");

            for (PropertyKey currentProperty : inlineSpacingProps) {
                PropertyValue2 value = noSelectorStyle.getProperty(currentProperty);
                // do not process the style if the property value is null or not
                // in % unit
                if (value == null || value.getMeasure().getUnit() != UnitType.UNIT_PERCENT) {
                    continue;
                }
                Anchor compareContainer = SourceMap.getInstance().createSource(currentContainer);
                // Replace % inline spacing values with em
                normalizeEm(resultStyle, currentProperty, value.getMeasure(), computedStyle,
                        MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT, compareContainer.resolve());
            }
        }

        // Set the style to Event
        styleEvent.setSource(styleCacheManager.getCachedStyle(resultStyle));
    }

    /**
     * Checks is style is applied to only Zero Width content.
     * 
     * @param pStyleEvent
     *            style event
     * @param pCurrentContainer
     *            container
     * @return true if the style is applied to only zero width space
     */
    private boolean isZeroWidthContent(ViewState pStyleEvent, Container2 pCurrentContainer) {
        Validate.notNull(pStyleEvent, "styleEvent should not be null");
        Validate.notNull(pCurrentContainer, "Container should not be null");

        String text = ((TextHolder) pCurrentContainer).getText(TEXT_KEY);
        // Not treated as zero width content when the page index is 0.
        if (pStyleEvent.getPageIndex() == 0) {
            return false;
        }
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        int startPos = text.offsetByCodePoints(0, pStyleEvent.getPageCount());
        int lastPos = text.offsetByCodePoints(0, pStyleEvent.getOffset());
        int codePoint;
        // Every code point from start to end position must be a zero width space.
        for (int eachCharPos = startPos; eachCharPos <= lastPos; eachCharPos += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(text, eachCharPos);
            if (codePoint != ZERO_WIDTH_SPACE) {
                return false;
            }
        }
        return true;
    }
}
