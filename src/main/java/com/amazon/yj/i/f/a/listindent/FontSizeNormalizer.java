/*
 * Rewrites a container's own font size into em when it is given in any unit other than em, rem or
 * percent. normalizeContainer reads the size from the container's style sheet and builds a new
 * style from that sheet. It passes the size, the computed style and a source anchor to the
 * inherited normalizeEm. It then puts the cached form of the rewritten style back on the
 * container. Containers with no style sheet, or with no font size in it, are left untouched.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.anchor.Anchor;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.i.f.normalize.UnitNormalizer;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.style.computed.ComputedStyle;

/**
 * Normalizes a font size given in an absolute unit to em; relative sizes (em, rem, percent) are
 * left as they are.
 */
public class FontSizeNormalizer extends UnitNormalizer {

    /**
     * Property whose value is read and rewritten by normalizeContainer.
     */
    protected final PropertyKey fontSizeProperty = PropertyKey.FONT_SIZE;

    /**
     * Kept beside the font size key; normalizeContainer does not read it.
     */
    protected final PropertyKey lineHeightProperty = PropertyKey.LINE_HEIGHT;

    public FontSizeNormalizer(final DocumentModel document, final StyleCacheManager styleCache,
            final StyleMetrics metrics, final UnitNormalizerConfig config) {
        super(document, styleCache, metrics, config);
    }

    @Override
    public void normalizeContainer(final Container2 container, final ComputedStyle computedStyle) {
        final ViewSource viewSource = container.getStyleSheet();
        // Returns early when there is no own style sheet, or the sheet does not set a font size:
        // there is nothing to normalize, and getProperty below is reached only when the property
        // exists.
        if (viewSource == null || !viewSource.getDescriptor().hasProperty(fontSizeProperty)) {
            return;
        }
        final MeasureValue fontSize = viewSource.getDescriptor().getProperty(fontSizeProperty).getMeasure();
        final UnitType unit = fontSize.getUnit();
        // Relative sizes already scale with the parent, so only absolute units such as px or pt go
        // on to be converted.
        if (unit == UnitType.UNIT_EM || unit == UnitType.UNIT_REM || unit == UnitType.UNIT_PERCENT) {
            return;
        }
        // The conversion works on a style created from the current sheet, so the sheet found on
        // the container is not edited in place.
        final ViewSource declaration = YjStyleUtils.createStyleWithDefaultName(viewSource, document);
        final Anchor anchor = SourceMap.getInstance().createSource(container);
        // The message code is passed so the inherited normalizer can report the property against
        // the container's source location when the unit can't be handled.
        normalizeEm(declaration, fontSizeProperty, fontSize, computedStyle,
                MessageCode.YJUNITNORMALIZER_PROP_USED_WITH_UNSUPPORTED_UNIT, anchor.resolve());
        // The container receives the style cache's entry for the rewritten declaration, which
        // replaces its old sheet.
        container.setStyleSheet(styleCacheManager.getCachedStyle(declaration));
    }
}
