/*
 * Runs as a pipeline stage over a group of containers from ContainerNodes: it normalizes a leading
 * table, then reconciles spacing when the first container has no renderable content. execute
 * builds one ConversionContext, lets TableNormalizer rewrite a first TABLE container, and then
 * hands off to buildResult. buildResult picks a neighbour (the second or fifth container, a
 * sibling or the parent) and runs EmptyContainerFixup with a chosen set of physical margin,
 * padding and clear keys. Every fixup goes through resolveEmptyContainer, so the returned
 * StyleState value is only ever 0 or -1. Some paths also attach a PropertyMap of margin and clear
 * corrections built by buildMarginCorrections.
 */
package com.amazon.yj.m.b.table;

import annotations.ContentStyleSerializer;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.m.b.containerfix.EmptyContainerFixup;
import com.amazon.yj.m.b.containerfix.TableNormalizer;
import com.amazon.yj.model.convert.ContainerHelpers;
import com.amazon.yj.model.convert.ConversionContext;
import com.amazon.yj.model.bookstyle.ContainerStyleMatcher;
import com.amazon.yj.merge.tables.ContainerStyleOptimiser;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.math.UnitResolver;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.shorthand.StyleMerger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Stage whose only state is the recorder and legacy flag, both passed unchanged into each
 * ConversionContext it builds.
 */
public class TableLayoutProcessor implements Stage
{
    private final MetricsRecorder metricsProfiler;
    private final boolean legacyMode;

    /**
     * Rejects a null recorder with NullPointerException before storing anything, so every later
     * ConversionContext receives a non-null recorder.
     */
    public TableLayoutProcessor(@ContentStyleSerializer final MetricsRecorder aMetricsProfiler, final boolean legacyMode) {
        if (aMetricsProfiler == null) {
            throw new NullPointerException("aMetricsProfiler is marked non-null but is null");
        }
        this.legacyMode = legacyMode;
        this.metricsProfiler = aMetricsProfiler;
    }

    @Override
    public StyleState execute(final ContainerNodes context, final DocumentModel book, final StyleCacheManager styleCacheManager, final ContainerMapping containerMapping, final RunMode runMode) throws CheckedLoggingException {
        // A fresh context per call bundles the mapping, book, cache, run mode, recorder and flag;
        // buildResult and the helpers read the book and conversion mode through it.
        final ConversionContext conversionContext = new ConversionContext(containerMapping, book, styleCacheManager, runMode, this.metricsProfiler, this.legacyMode);
        // Normalization runs before buildResult, so the emptiness checks and fixups below see the
        // table as TableNormalizer left it.
        this.applyBreakBefore(context, book, styleCacheManager, containerMapping);
        return this.buildResult(context, conversionContext);
    }

    private void applyBreakBefore(final ContainerNodes context, final DocumentModel book, final StyleCacheManager styleCacheManager, final ContainerMapping containerMapping) {
        // Only a first container of type TABLE is normalized. A null first container is skipped
        // here and left to buildResult's null guard.
        if (context.getFirst() != null && context.getFirst().getContainerType() == ElementType2.TABLE) {
            final ItemHolder table = (ItemHolder)context.getFirst();
            TableContext tableContext = new TableContext(table, book, styleCacheManager);
            new TableNormalizer(table, tableContext, containerMapping).normalize();
        }
    }

    /**
     * Value 0 means no fixup applied; -1 means at least one EmptyContainerFixup.fix() returned
     * true. A CheckedLoggingException can still escape from a fixup or from the sibling style
     * lookup.
     */
    private StyleState buildResult(final ContainerNodes context, final ConversionContext conversionContext) throws CheckedLoggingException {
        int depthOffset = 0;
        final StyleState styleState = new StyleState();
        final Container2 firstContainer = context.getFirst();
        final ComputedStyle settings = context.getSettings();
        if (firstContainer == null) {
            styleState.setValue(0);
            return styleState;
        }
        final DocumentModel book = conversionContext.getBook();
        // A first container with renderable content is not empty, so no spacing is moved and the
        // value stays 0.
        if (StyleMerger.hasRenderableContent(firstContainer, book.getValueFactory())) {
            styleState.setValue(depthOffset);
            return styleState;
        }
        final Container2 second = context.getSecond();
        ComputedStyle margins = null;
        try {
            // The second container's computed style is passed as the style of the second container
            // in the fixups that involve it; if computing it fails, the error is logged and 0 is
            // returned before any fixup runs.
            margins = StyleMerger.buildContainerProperties(second, settings.getParent(), conversionContext.getBook().getCurrentProperties());
        } catch (CheckedLoggingException e1) {
            LogUtil.log(e1.getLevel(), true, e1.getArgs());
            styleState.setValue(0);
            return styleState;
        }
        final Container2 fifth = context.getFifth();
        final Container2 parent = firstContainer.getParent();
        // The logical block-start, block-end and padding keys are resolved once against the
        // parent's writing mode and direction, and each fixup below reuses them as physical keys.
        final WritingMode writingMode = ContainerUtils.getWritingMode(parent, book);
        final Direction direction = ContainerUtils.getDirection(parent, book);
        final PropertyKey marginBlockStartProp = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction);
        final PropertyKey marginBlockEndProp = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, writingMode, direction);
        final PropertyKey paddingBlockStartProp = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_BLOCK_START, writingMode, direction);
        final List<PropertyKey> keys = new ArrayList<PropertyKey>();
        // With a fifth container, the second container (unless the first is an image) takes the
        // first's margin-block-start and clear. Spacing is then merged with the fifth only if the
        // fifth renders or is an image. This branch never reaches the break-before or sibling
        // logic below.
        if (fifth != null) {
            if (second != null && firstContainer.getContainerType() != ElementType2.IMAGE) {
                keys.clear();
                keys.add(marginBlockStartProp);
                keys.add(PropertyKey.CLEAR);
                final EmptyContainerFixup adjustMarginBlockForWHFix = new EmptyContainerFixup(second, firstContainer, settings, conversionContext, margins, keys);
                depthOffset = this.resolveEmptyContainer(depthOffset, adjustMarginBlockForWHFix);
            }
            if (StyleMerger.hasRenderableContent(fifth, book.getValueFactory()) || fifth.getContainerType() == ElementType2.IMAGE) {
                depthOffset = this.mergeSpacing(conversionContext, depthOffset, firstContainer, settings, fifth, parent);
            }
            styleState.setValue(depthOffset);
            return styleState;
        }
        // Without a fifth container, the second container is tried first as the target for the
        // first's margin-block-start and clear.
        if (second != null) {
            keys.clear();
            keys.add(marginBlockStartProp);
            keys.add(PropertyKey.CLEAR);
            final EmptyContainerFixup adjustMarginBlockForWHFix2 = new EmptyContainerFixup(second, firstContainer, settings, conversionContext, margins, keys);
            depthOffset = this.resolveEmptyContainer(depthOffset, adjustMarginBlockForWHFix2);
            // A break-before on a first child is pushed up by propagateBreakBefore and processing
            // continues. On any other child only the clear is applied, a container that is still
            // deeply empty is moved by relocateSibling, and the method returns.
            final PropertyValue2 breakBefore = firstContainer.getDebugInfo().getProperty(PropertyKey.YJ_BREAK_BEFORE);
            if (breakBefore != null && ContainerHelpers.isFirstChild(firstContainer)) {
                ContainerHelpers.propagateBreakBefore(firstContainer);
            }
            else if (breakBefore != null) {
                final List<PropertyKey> clearFloatPropertyKeyList = new ArrayList<PropertyKey>();
                clearFloatPropertyKeyList.add(PropertyKey.CLEAR);
                ContainerHelpers.applyStyleProperties(book, firstContainer, clearFloatPropertyKeyList);
                if (ContainerUtils.isEmptyBlockDeep(firstContainer)) {
                    ContainerHelpers.relocateSibling(firstContainer.getParent(), firstContainer, conversionContext);
                }
                styleState.setValue(depthOffset);
                return styleState;
            }
            // Zero here means the fixup on the second container did not apply, so the first
            // container is fixed against the second's margin-block-end instead, and the correction
            // map becomes the returned style.
            if (depthOffset == 0) {
                final PropertyMap propertyMap = this.buildMarginCorrections(firstContainer, second, parent, conversionContext, settings);
                keys.clear();
                keys.add(marginBlockEndProp);
                final EmptyContainerFixup adjustMarginBlockForWHFix3 = new EmptyContainerFixup(firstContainer, second, margins, conversionContext, settings, keys);
                depthOffset = this.resolveEmptyContainer(depthOffset, adjustMarginBlockForWHFix3);
                styleState.setValue(depthOffset);
                styleState.setStyle(propertyMap);
                return styleState;
            }
            // Reached only after the earlier fixup applied (-1). With at least two children the
            // parent's second-to-last child is used; for children [a, b, c] that is b.
            if (parent != null) {
                final int size = parent.getChildren2().size();
                if (size > 1) {
                    // Use the sibling just before the last child of the parent
                    final Container2 child = parent.getChildren2().get(size - 2);
                    final PropertyMap propertyMap = this.buildMarginCorrections(firstContainer, child, parent, conversionContext, settings);
                    ComputedStyle lastStyle = null;
                    try {
                        lastStyle = StyleMerger.buildContainerProperties(child, settings.getParent(), conversionContext.getBook().getCurrentProperties());
                    } catch (CheckedLoggingException e2) {
                        // Unlike the other style lookups, a failure here is rethrown with a fixed
                        // message code rather than logged with an early return.
                        throw new CheckedLoggingException(MessageCode.YJ_CONTENT_FIXER_ERROR_COMPUTING_COMPUTED_STYLE);
                    }
                    keys.clear();
                    keys.add(marginBlockEndProp);
                    final EmptyContainerFixup adjustMarginBlockForWHFix4 = new EmptyContainerFixup(firstContainer, child, lastStyle, conversionContext, settings, keys);
                    depthOffset = this.resolveEmptyContainer(depthOffset, adjustMarginBlockForWHFix4);
                    styleState.setValue(depthOffset);
                    styleState.setStyle(propertyMap);
                    return styleState;
                }
            }
            // With a null parent or a parent that has a single child, the fallback uses the
            // parent's block-start padding and clear.
            keys.clear();
            keys.add(paddingBlockStartProp);
            keys.add(PropertyKey.CLEAR);
            final EmptyContainerFixup emptyContainerFixup = new EmptyContainerFixup(firstContainer, parent, settings.getParent(), conversionContext, settings, keys);
            depthOffset = this.resolveEmptyContainer(depthOffset, emptyContainerFixup);
            styleState.setValue(depthOffset);
            return styleState;
        }
        else {
            // With no second container, a non-storyline parent takes the padding-block-start and
            // clear fixup.
            if (parent != null && !parent.getType().equals(ResourceType.STORYLINE)) {
                keys.clear();
                keys.add(paddingBlockStartProp);
                keys.add(PropertyKey.CLEAR);
                final EmptyContainerFixup adjustMarginBlockForWHFix5 = new EmptyContainerFixup(firstContainer, parent, settings.getParent(), conversionContext, settings, keys);
                depthOffset = this.resolveEmptyContainer(depthOffset, adjustMarginBlockForWHFix5);
                styleState.setValue(depthOffset);
                return styleState;
            }
            // For a null or storyline parent the fixup runs with the still-empty key list, and the
            // clear is applied to the first container afterwards.
            depthOffset = this.resolveEmptyContainer(depthOffset, new EmptyContainerFixup(firstContainer, parent, settings.getParent(), conversionContext, settings, keys));
            styleState.setValue(depthOffset);
            final List<PropertyKey> clearFloatPropertyKeyList2 = new ArrayList<PropertyKey>();
            clearFloatPropertyKeyList2.add(PropertyKey.CLEAR);
            ContainerHelpers.applyStyleProperties(book, firstContainer, clearFloatPropertyKeyList2);
            return styleState;
        }
    }

    /**
     * Returns an empty map unless one of the two conditions below holds; the map carries physical
     * keys ready to be set as the returned style.
     */
    private PropertyMap buildMarginCorrections(final Container2 EmptyContainer, final Container2 prevContainer, final Container2 galleyContainer, final ConversionContext context, final ComputedStyle computedStyle) throws CheckedLoggingException {
        final ViewSource styleSheet = EmptyContainer.getStyleSheet();
        final PropertyMap propertyMap = new PropertyMapImpl();
        // Keep the clear of an empty block unless its parent floats
        final boolean clearFloat = ContainerUtils.isEmptyBlockDeep(EmptyContainer) && styleSheet != null && styleSheet.getDescriptor().getProperty(PropertyKey.CLEAR) != null && galleyContainer != null && (galleyContainer.getStyleSheet() == null || galleyContainer.getStyleSheet().getDescriptor().getProperty(PropertyKey.FLOAT) == null);
        if (clearFloat) {
            propertyMap.setProperty(PropertyKey.CLEAR, styleSheet.getDescriptor().getProperty(PropertyKey.CLEAR));
        }
        // Spacing is computed only when the previous container floats. Block spacing feeds
        // margin-block-start, and the single inline value feeds both inline-start and inline-end.
        if (YjStyleUtils.hasFloat(prevContainer.getStyleSheet()) && ContainerUtils.isEmptyBlockDeep(EmptyContainer)) {
            final RenderConfig config = RenderConfig.forMode(context.getConversionMode());
            // The cyborg flag is forced on only for the two spacing computations and then set back
            // to its prior value.
            final boolean oldEnabled = config.isCyborgEnabled();
            config.setCyborgEnabled(true);
            final DocumentModel book = context.getBook();
            final PropertyValue2 blockStart = ContainerStyleOptimiser.computeBlockSpacing(EmptyContainer.getStyleSheet(), book, computedStyle, config, new ContainerStyleMatcher(EmptyContainer), EmptyContainer);
            final PropertyValue2 INLINE = ContainerStyleOptimiser.computeInlineSpacing(EmptyContainer.getStyleSheet(), book, computedStyle, config, new ContainerStyleMatcher(EmptyContainer), EmptyContainer);
            config.setCyborgEnabled(oldEnabled);
            final WritingMode writingMode = ContainerUtils.getWritingMode(EmptyContainer, book);
            final Direction direction = ContainerUtils.getDirection(EmptyContainer, book);
            this.addMarginCorrection(book, blockStart, LogicalProperty.MARGIN_BLOCK_START, computedStyle, writingMode, direction, propertyMap);
            this.addMarginCorrection(book, INLINE, LogicalProperty.MARGIN_INLINE_START, computedStyle, writingMode, direction, propertyMap);
            this.addMarginCorrection(book, INLINE, LogicalProperty.MARGIN_INLINE_END, computedStyle, writingMode, direction, propertyMap);
        }
        return propertyMap;
    }

    // Converts the margin to points and stores it under its physical property when non-zero
    private void addMarginCorrection(final DocumentModel dm, final PropertyValue2 margin, final LogicalProperty logicalMargin, final ComputedStyle styles, final WritingMode writingMode, final Direction direction, final PropertyMap propertyMap) {
        // Relative units resolve against the computed style's font size and width, with the
        // empty-container-height message code passed for failures.
        final double pt = UnitResolver.resolveFontLength(margin.getMeasure().getValue(), margin.getMeasure().getUnit(), styles.getFontSize(), styles.getWidth(), MessageCode.YJ_OPTIMISER_EMPTY_CONTAINER_HEIGHT_COMPUTATION_FAILED);
        final PropertyValue2 pp = dm.getValueFactory().createDoubleValueWithUnit(pt, UnitType.UNIT_POINT);
        // A margin that resolves to 0 pt leaves the map unchanged, so no zero-valued margin is
        // ever written.
        if (pp.getMeasure().getValue() != 0.0) {
            propertyMap.setProperty(LogicalPropertyMapper.toPhysicalProperty(logicalMargin, writingMode, direction), pp);
        }
    }

    /**
     * Goes on only for a deeply empty container or a TABLE with no children; a TABLE with 3
     * children that is not deeply empty returns the offset unchanged. Otherwise it returns the
     * offset unchanged or -1.
     */
    private int mergeSpacing(final ConversionContext context, int depthOffset, final Container2 firstContainer, final ComputedStyle settings, final Container2 secondContainer, final Container2 parent) throws CheckedLoggingException {
        if (!ContainerUtils.isEmptyBlockDeep(firstContainer) && (!ElementType2.TABLE.equals(firstContainer.getContainerType()) || firstContainer.getChildCount() != 0)) {
            return depthOffset;
        }
        // Same break-before handling as in buildResult: a non-first child gets only its clear, may
        // be relocated, and returns early.
        final PropertyValue2 breakBefore = firstContainer.getDebugInfo().getProperty(PropertyKey.YJ_BREAK_BEFORE);
        if (breakBefore != null && ContainerHelpers.isFirstChild(firstContainer)) {
            ContainerHelpers.propagateBreakBefore(firstContainer);
        }
        else if (breakBefore != null) {
            final List<PropertyKey> clearFloatPropertyKeyList = new ArrayList<PropertyKey>();
            clearFloatPropertyKeyList.add(PropertyKey.CLEAR);
            ContainerHelpers.applyStyleProperties(context.getBook(), firstContainer, clearFloatPropertyKeyList);
            if (ContainerUtils.isEmptyBlockDeep(firstContainer)) {
                ContainerHelpers.relocateSibling(firstContainer.getParent(), firstContainer, context);
            }
            return depthOffset;
        }
        // The neighbour is chosen by position. No previous sibling means the parent is used, a
        // floated previous sibling means secondContainer is used, and otherwise the previous
        // sibling's margin-block-end is used.
        final Container2 prevContainer = previousSibling(firstContainer);
        final DocumentModel book = context.getBook();
        final WritingMode writingMode = ContainerUtils.getWritingMode(parent, book);
        final Direction direction = ContainerUtils.getDirection(parent, book);
        final PropertyKey marginBlockStartProp = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction);
        final PropertyKey marginBlockEndProp = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, writingMode, direction);
        final PropertyKey paddingBlockStartProp = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.PADDING_BLOCK_START, writingMode, direction);
        final List<PropertyKey> keys = new ArrayList<PropertyKey>();
        if (prevContainer == null) {
            // Under a storyline parent followed by an image, only fixMarginBlock runs, and its
            // outcome does not change the offset.
            if (parent != null && parent.getContainerType() == ElementType2.STORYLINE && secondContainer != null && secondContainer.getContainerType() == ElementType2.IMAGE) {
                keys.clear();
                keys.add(marginBlockStartProp);
                new EmptyContainerFixup(firstContainer, parent, settings.getParent(), context, settings, keys).fixMarginBlock(book);
            }
            else {
                keys.clear();
                keys.add(paddingBlockStartProp);
                // The fixup's result replaces the current offset, so it stays 0 or -1.
                depthOffset = this.resolveEmptyContainer(depthOffset, new EmptyContainerFixup(firstContainer, parent, settings.getParent(), context, settings, keys));
            }
        }
        else if (YjStyleUtils.hasFloat(prevContainer.getStyleSheet())) {
            ComputedStyle styles = null;
            try {
                // The floated sibling is skipped and secondContainer's style is used; on failure
                // the error is logged and the current offset is returned.
                styles = StyleMerger.buildContainerProperties(secondContainer, settings.getParent(), context.getBook().getCurrentProperties());
            } catch (CheckedLoggingException e) {
                LogUtil.log(e.getLevel(), true, e.getArgs());
                return depthOffset;
            }
            keys.clear();
            keys.add(marginBlockStartProp);
            keys.add(PropertyKey.CLEAR);
            depthOffset = this.resolveEmptyContainer(depthOffset, new EmptyContainerFixup(firstContainer, secondContainer, styles, context, settings, keys));
        }
        else {
            ComputedStyle computedStyle = null;
            try {
                // On failure the error is logged and the offset is returned without running a
                // fixup.
                computedStyle = StyleMerger.buildContainerProperties(prevContainer, settings.getParent(), context.getBook().getCurrentProperties());
            } catch (CheckedLoggingException e2) {
                LogUtil.log(e2.getLevel(), true, e2.getArgs());
                return depthOffset;
            }
            keys.clear();
            keys.add(marginBlockEndProp);
            depthOffset = this.resolveEmptyContainer(depthOffset, new EmptyContainerFixup(firstContainer, prevContainer, computedStyle, context, settings, keys));
        }
        return depthOffset;
    }

    // Returns the sibling placed directly before the given container, or null if it is the first child
    private Container2 previousSibling(final Container2 what) {
        // Precondition: the container has a non-null parent and appears in that parent's children,
        // matched by equals. The loop has no bound, so a missing container ends in an index
        // exception. For children [a, b, c], b yields a.
        final List<Container2> children = what.getParent().getChildren2();
        int index;
        for (index = 0; !what.equals(children.get(index)); ++index) {}
        return (index > 0) ? children.get(index - 1) : null;
    }

    // Returns -1 when the fixup was applied, otherwise the previous value
    private int resolveEmptyContainer(final int prevValue, final EmptyContainerFixup EmptyContainer) throws CheckedLoggingException {
        // A null fixup makes Validate.notNull throw NullPointerException with this message.
        Validate.notNull(EmptyContainer, "empty cotnainer should not be null");
        int emptyContainerValue = prevValue;
        // Calling fix() performs the fixup. Once a caller's value is -1 it stays -1, because a
        // false result returns the value passed in.
        if (EmptyContainer.fix()) {
            emptyContainerValue = -1;
        }
        return emptyContainerValue;
    }
}
