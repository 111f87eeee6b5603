package com.amazon.yj.merge.tables;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.model.bookstyle.ContainerStyleMatcher;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.rules.YJCumulativeInSameContainerRuleMerger;
import com.amazon.yj.style.merger.rules.YJCumulativeRuleMerger;
import com.amazon.yj.style.merger.rules.YJHorizontalPositionRuleMerger;
import com.amazon.yj.view.style.RunMode;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The ContainerStyleOptimiser merges two conflicting container styles.
 *
 * <p>This implementation is intended for use when a container has been emptied, and we
 * wish to transfer the style information of the empty container to a following text-bearing
 * container, merging if necessary.
 *
 * <p>The clear property is merged as a horizontal position; other properties are merged
 * cumulatively with the block spacing of the empty container.
 *
 */

public class ContainerStyleOptimiser {

    private final ContainerStyleMatcher previous;
    private final ContainerStyleMatcher current;
    private final ComputedStyle rightStyle;
    private final ComputedStyle leftStyle;
    private final RenderConfig renderConfig;
    private final DocumentModel document;
    private final StyleCacheManager styleCache;
    private final Container2 container;
    private final Container2 otherContainer;

    /**
     * Constructor.
     * @param previous the ContainerStyleMatcher representing the style of the empty container
     * @param current the ContainerStyleMatcher representing the style of the current container
     * @param mode a (non-null) RunMode object used to define the render mode
     */
    public ContainerStyleOptimiser(
                final DocumentModel document,
                final ComputedStyle leftStyle,
                final ComputedStyle rightStyle,
                final ContainerStyleMatcher previous,
                final ContainerStyleMatcher current,
                final RunMode mode,
                final StyleCacheManager styleCache,
                final Container2 container,
                final Container2 otherContainer
        ) throws CheckedLoggingException {
        super();
        this.previous = previous;
        this.current = current;
        this.rightStyle = rightStyle;
        this.leftStyle = leftStyle;
        this.document = document;
        this.styleCache = styleCache;
        this.renderConfig = RenderConfig.forMode(mode);
        this.renderConfig.setCyborgEnabled(true);
        this.container = container;
        this.otherContainer = otherContainer;
    }

    /**
     * Optimise the supplied style, merging with the previous style if appropriate
     * @param opKeys
     *            (non-null) A list of PropertyKey objects specifying operations to perform
     * @return A (non-null) ViewSource representing a container style
     * that will best approximate the result of merging the previous container style with the current container style.
     * The ViewSource returned will be based on the current container style.  It may or may not already be in the cache.
     */
    public ViewSource optimise(final List<PropertyKey> opKeys) throws CheckedLoggingException {

        /*
         * If there's no style for the previous container, return the current container style.
         * Optimising is only relevant to cases where the container has style that may have
         * precedence implications
         */
        if (previous.getStyle() == null
                && previous.getProperties().getKeys().size() == 0) {
            return this.current.getStyle();
        }

        // A copy is built under a new name, so the style held in the cache is never changed in
        // place.
        ViewSource s = YjStyleUtils.createStyleNamed(
                    buildCacheKey(this.current.getStyle()),
                    this.current.getStyle(),
                    this.document);

        /*
         * For each of the top/bottom/left/right rules, merge the 'old' container with the target container
         */
        for (final PropertyKey opKey: opKeys) {
            // CLEAR uses the horizontal-position merger; every other key adds the previous
            // container's block spacing.
            if (opKey == PropertyKey.CLEAR) {
                mergeHorizontal(s, opKey);
            } else {
                mergeCumulative(s, opKey);
            }
        }

        // A break-before from the emptied container must survive, or the page break it requested
        // would be lost.
        copyBreakBefore(s);

        // The merged style goes back through the cache so identical results share one instance.
        return  this.styleCache.getCachedStyle(s);
    }


    private void mergeHorizontal(final ViewSource s, final PropertyKey opKey) throws CheckedLoggingException {
        /* If there is no previous style then no merging needs to take place. */
        if (this.previous == null || this.previous.getStyle() == null) return;

        final PropertyValue2 propertyValue1 = this.previous.getStyle().getDescriptor().getProperty(opKey);
        if (propertyValue1 == null)  return; // no value, no work required

        final PropertyValue2 propertyValue2 = s.getDescriptor().getProperty(opKey);

        YJHorizontalPositionRuleMerger merger = new YJHorizontalPositionRuleMerger();
        PropertyValue2 result = null;

        try {
            // The key passed in is always CLEAR, whatever opKey is.
            result = merger.convertValue(PropertyKey.CLEAR,
                    propertyValue1, propertyValue2,
                    this.rightStyle, this.leftStyle,
                    renderConfig, document, ContainerUtils.getWritingMode(otherContainer, this.document));

        } catch (CheckedLoggingException e) {
            // Log the failure and leave the style unchanged
            final Anchor anchor = SourceMap.getInstance().createSource(container, 0);
            // If the merge fails, the failure is logged and the key keeps the current style's
            // value.
            LogUtil.log(MessageCode.YJ_OPTIMISER_EMPTY_CONTAINER_STYLE_MERGER_FAILED, anchor.resolve(),
                    new String[]{this.previous.getStyle().getName()});
            return;
        }

        s.getDescriptor().setProperty(opKey, result);

    }


    private void mergeCumulative(final ViewSource s, final PropertyKey opKey) throws CheckedLoggingException {

        /*
         * Get the previous CSS-based block spacing (margin top/bottom + height)
         */
        PropertyValue2 blockSpacing = computeBlockSpacing(
                previous.getStyle(),
                this.document,
                this.leftStyle,
                this.renderConfig,
                previous,
                container);

        // When the previous container had no spacing, nothing is added and the current value stays
        // untouched.
        if (blockSpacing.getMeasure().getAmount() == 0) return;

        // With no current value, the previous spacing is set directly; otherwise the two are added
        // together.
        PropertyValue2 propertyValue = s.getDescriptor().getProperty(opKey);

        if (propertyValue != null) {

            YJCumulativeRuleMerger merger = new YJCumulativeRuleMerger();

            try {
                final WritingMode writingMode = ContainerUtils.getWritingMode(otherContainer, this.document);
                final Direction direction = ContainerUtils.getDirection(otherContainer, this.document);

                PropertyKey startPhysicalKey = LogicalPropertyMapper.toPhysicalProperty(
                            LogicalProperty.MARGIN_BLOCK_START,
                            writingMode,
                            direction);


                // The merge is keyed on the physical block-start margin of otherContainer.
                blockSpacing =
                    merger.convertValue(startPhysicalKey,
                            propertyValue, blockSpacing,
                            this.rightStyle, this.leftStyle,
                            renderConfig, document, ContainerUtils.getWritingMode(otherContainer, this.document));

            } catch (CheckedLoggingException e) {
                // Log the failure and leave the style unchanged
                final Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                // On failure the key is left as it was in the current style; the accumulated
                // spacing is dropped.
                LogUtil.log(MessageCode.YJ_OPTIMISER_EMPTY_CONTAINER_STYLE_MERGER_FAILED, anchor.resolve(),
                        new String[]{this.previous.getStyle().getName()});
                return;
            }
        }

        s.getDescriptor().setProperty(opKey, blockSpacing);
    }


    private void copyBreakBefore(final ViewSource s) {
        if ((hasBreakBefore(this.previous))) {
            // A break-before in the matcher's own properties wins over the one in its style.
            PropertyValue2 breakBefore = this.previous.getProperties().getProperty(PropertyKey.YJ_BREAK_BEFORE);

            if (breakBefore == null) {
                breakBefore = this.previous.getStyle().getDescriptor().getProperty(PropertyKey.YJ_BREAK_BEFORE);
            }

            if (breakBefore != null) {
                s.getDescriptor().setProperty(PropertyKey.YJ_BREAK_BEFORE, breakBefore);
            }
        }
    }


    private String buildCacheKey(final ViewSource currentStyle) {

        StyleCacheKey k = null;
        if (currentStyle != null)  k = StyleCacheKey.parse(currentStyle.getName());
        // A missing style, or a name that does not parse, falls back to a new paragraph-kind key.
        if (k == null) {
            k = new StyleCacheKey();
            k.setKind(StyleKind.PARA);
        }
        // A fresh font-family id keeps the generated style name from colliding with the current
        // style's cache entry.
        String generatedFamilyName =  IdGenerator.generateId();
        k.setFontFamily(generatedFamilyName);

        return k.toString();
    }


    private boolean hasBreakBefore(final ContainerStyleMatcher m) {
        final List<PropertyKey> checkKeys = new ArrayList<PropertyKey>();
        checkKeys.add(PropertyKey.YJ_BREAK_BEFORE);

        if (ContainerStyleMatcher.hasAnyProperty(m, checkKeys)) {
            return true;
        }

        return false;
    }



    /**
     * Returns the sum of block-start margin, block-end margin and block size in points; keys that
     * are absent add nothing. For example, 6pt + 4pt + 10pt gives 20pt.
     */
    public static PropertyValue2 computeBlockSpacing(
            ViewSource style, DocumentModel document,
            ComputedStyle leftStyle,
            RenderConfig renderConfig,
            ContainerStyleMatcher previous,
            Container2 otherContainer) throws CheckedLoggingException {
        // Block = height

        final WritingMode writingMode = ContainerUtils.getWritingMode(otherContainer, document);
        final Direction direction = ContainerUtils.getDirection(otherContainer, document);

        // The sum starts at zero points, so an empty style yields a zero spacing.
        PropertyValue2 zero = document.getValueFactory().createMeasure(0L, UnitType.UNIT_POINT);
        PropertyValue2 acc = zero;
        PropertyKey key;

        key = LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.MARGIN_BLOCK_START,
                writingMode,
                direction);

        acc = applySpacing(key, style, acc, leftStyle, document, renderConfig, previous, otherContainer);

        key = LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.MARGIN_BLOCK_END,
                writingMode,
                direction);

        acc = applySpacing(key, style, acc, leftStyle, document, renderConfig, previous, otherContainer);

        key = LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.BLOCK_SIZE,
                writingMode,
                direction);

        acc = applySpacing(key, style, acc, leftStyle, document, renderConfig, previous, otherContainer);


        return acc;
    }

    /**
     * The inline counterpart: inline-start margin, inline-end margin and inline size added
     * together.
     */
    public static PropertyValue2 computeInlineSpacing(
            ViewSource style, DocumentModel document,
            ComputedStyle leftStyle,
            RenderConfig renderConfig,
            ContainerStyleMatcher previous,
            Container2 otherContainer) throws CheckedLoggingException {

        // Inline = width

        final WritingMode writingMode = ContainerUtils.getWritingMode(otherContainer, document);
        final Direction direction = ContainerUtils.getDirection(otherContainer, document);

        PropertyValue2 zero = document.getValueFactory().createMeasure(0L, UnitType.UNIT_POINT);
        PropertyValue2 acc = zero;
        PropertyKey key;

        key = LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.MARGIN_INLINE_START,
                writingMode,
                direction);

        acc = applySpacing(key, style, acc, leftStyle, document, renderConfig, previous, otherContainer);

        key = LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.MARGIN_INLINE_END,
                writingMode,
                direction);

        acc = applySpacing(key, style, acc, leftStyle, document, renderConfig, previous, otherContainer);

        key = LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.INLINE_SIZE,
                writingMode,
                direction);

        acc = applySpacing(key, style, acc, leftStyle, document, renderConfig, previous, otherContainer);


        return acc;
    }

    private static PropertyValue2 applySpacing(final PropertyKey key,
            ViewSource style,
            final PropertyValue2 acc,
            final ComputedStyle leftStyle,
            final DocumentModel document,
            final RenderConfig renderConfig,
            final ContainerStyleMatcher previous,
            final Container2 otherContainer) throws CheckedLoggingException {
        // A null style or an absent property leaves the running sum unchanged.
        if (style == null) return acc;

        final PropertyValue2 p = style.getDescriptor().getProperty(key);

        if (p == null) return acc;

        YJCumulativeInSameContainerRuleMerger merger = new YJCumulativeInSameContainerRuleMerger();

        PropertyValue2 result = p;

        try {
            // The additive merge is always keyed as MARGIN_TOP, whichever physical key is being
            // summed.
            result = merger.convertValue(PropertyKey.MARGIN_TOP,
                    p, acc,
                    leftStyle, leftStyle,
                    renderConfig, document, ContainerUtils.getWritingMode(otherContainer, document));

        } catch (CheckedLoggingException e) {
            // Log the failure and keep the property value
            final Anchor anchor = SourceMap.getInstance().createSource(otherContainer, 0);
            // If the merge fails, the property's own value is returned and the running sum so far
            // is discarded.
            LogUtil.log(MessageCode.YJ_OPTIMISER_EMPTY_CONTAINER_HEIGHT_COMPUTATION_FAILED, anchor.resolve(),
                    new String[]{previous.getStyle().getName()});
        }

        return result;
    }

}
