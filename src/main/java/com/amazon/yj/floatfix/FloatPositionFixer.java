package com.amazon.yj.floatfix;

import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style.merger.rules.YJHorizontalPositionRuleMerger;
import com.amazon.yj.style.merger.shorthand.InlineContentAnalyzer;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.math.UnitResolver;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;

import java.util.HashSet;
import java.util.Set;

/**
 * A FloatPositionFixer adjusts floated element position relative to its
 * previous element.
 * 
 */
public class FloatPositionFixer implements Stage {

    /**
     * The first node is the floated element and the third node the element before it; the returned
     * StyleState is always empty.
     */
    @Override
    public StyleState execute(ContainerNodes nodes, DocumentModel doc, StyleCacheManager styleCache,
            ContainerMapping containerMapping, RunMode cb) throws CheckedLoggingException {
        Container2 firstNode = nodes.getFirst();
        StyleState styleState = new StyleState();
        // An element with no content anywhere below it is left where it is.
        if (!ContainerUtils.isEmptyBlockDeep(firstNode)) {
            Container2 prevNode = nodes.getThird();
            // A previous node without renderable content cannot hold a float to position against.
            if (prevNode != null && StyleMerger.hasRenderableContent(prevNode, doc.getValueFactory())) {
                adjustFloatPosition(firstNode, prevNode, doc, styleCache);
            }
        }
        return styleState;
    }

    private void adjustFloatPosition(Container2 floatedNode, Container2 prevNode, DocumentModel doc,
            StyleCacheManager styleCache) throws CheckedLoggingException {
        ValueFactory valueFactory = doc.getValueFactory();
        // find the floated element in the previous node
        Container2 floatTarget = mergeFloatTarget(prevNode, valueFactory);
        // no float target , so exit here
        if (floatTarget == null) {
            return;
        }
        // Nothing changes when the floated element already clears the side the target floats on.
        if (needsPositionAdjust(floatedNode.getStyleSheet(), floatTarget.getStyleSheet()) == false) {
            return;
        }
        // get the block size here as we will need it when we shift the float point
        WritingMode writingMode = ContainerUtils.getWritingMode(floatedNode, doc);
        Direction direction = ContainerUtils.getDirection(floatedNode, doc);
        // The float's block size is the distance the margin is shortened by.
        PropertyValue2 clearSize = resolveBlockSize(floatTarget, valueFactory, writingMode, direction);
        // get the floated margin rule and block-size
        PropertyValue2 marginRule = findFloatMarginRule(floatedNode, writingMode, direction);
        // don't adjust if any value is null
        if (marginRule == null || clearSize == null) {
            return;
        }
        MeasureValue floatedMargin = marginRule.getMeasure();
        MeasureValue floatTargetMeasure = clearSize.getMeasure();
        // only process values of the same unit
        if (floatedMargin.getUnit().compareTo(floatTargetMeasure.getUnit()) != 0) {
            // Amounts in different units cannot be compared, so nothing is adjusted.
            return;
        }
        // skip when the margin is smaller than the block size of the float
        if (floatedMargin.getAmount() < floatTargetMeasure.getAmount()) {
            // A margin smaller than the float would go negative once reduced, so it is left alone.
            return;
        }
        // move the floated element to use margin for positioning
        double newNodeMargin = floatedMargin.getAmount() - floatTargetMeasure.getAmount();
        // copy the style without the original block-start margin
        Set<PropertyKey> excludeKeys = new HashSet<PropertyKey>();
        PropertyKey marginStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START,
                writingMode, direction);
        excludeKeys.add(marginStart);
        ViewSource newStyleSheet = YjStyleUtils.createStyleWithDefaultNameExcluding(floatedNode.getStyleSheet(), doc,
                excludeKeys);
        // A margin reduced to exactly zero is left out rather than written as zero.
        if (newNodeMargin != 0) {
            newStyleSheet.getDescriptor().setProperty(marginStart,
                    valueFactory.createDoubleValueWithUnit(newNodeMargin, floatedMargin.getUnit()));
        }
        // clear the side the target floats on
        PropertyValue2 floatedSide = null;
        // Any float value other than "left" is treated as right.
        if ("left"
                .equals(floatTarget.getStyleSheet().getDescriptor().getProperty(PropertyKey.FLOAT).getString())) {
            floatedSide = valueFactory.createStringValue("left");
        } else {
            floatedSide = valueFactory.createStringValue("right");
        }
        PropertyValue2 clearValue = null;
        // merge with the existing clear value
        YJHorizontalPositionRuleMerger positionRuleMerger = new YJHorizontalPositionRuleMerger();
        try {
            // The existing clear of the floated node is combined with the float side through the
            // position rule merger.
            clearValue = positionRuleMerger.convertValue(PropertyKey.CLEAR, floatedSide,
                    floatedNode.getStyleSheet().getDescriptor().getProperty(PropertyKey.CLEAR),
                    null,
                    null,
                    null, doc, ContainerUtils.getWritingMode(floatedNode, doc));
            newStyleSheet.getDescriptor().setProperty(PropertyKey.CLEAR, clearValue);
            // The new style is stored only when the merge succeeds; on failure the node keeps its
            // original style.
            floatedNode.setStyleSheet(styleCache.getCachedStyle(newStyleSheet));
        } catch (CheckedLoggingException e) {
            LogUtil.log(e.getLevel(), true, e.getArgs());
        }
    }

    private boolean needsPositionAdjust(ViewSource floatedStyleSheet, ViewSource floatTargetStyle) {
        if (floatedStyleSheet == null) {
            // without style, cannot perform float position adjust
            return false;
        }
        PropertyValue2 clearValue = floatedStyleSheet.getDescriptor().getProperty(PropertyKey.CLEAR);
        if (clearValue == null) {
            // if no clear property, this float still needs shifting
            return true;
        }
        String floatedSide = null;
        if ("left"
                .equals(floatTargetStyle.getDescriptor().getProperty(PropertyKey.FLOAT).getString())) {
            floatedSide = "left";
        } else {
            floatedSide = "right";
        }
        // a clear of both sides or of the floated side needs no adjustment
        if (!"both".equals(clearValue.getString()) && !floatedSide.equals(clearValue.getString())) {
            return true;
        }
        return false;
    }

    private PropertyValue2 findFloatMarginRule(Container2 nextNode, WritingMode writingMode, Direction direction) {
        if (nextNode.getStyleSheet() == null) {
            return null;
        }
        PropertyKey marginStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START,
                writingMode, direction);
        return nextNode.getStyleSheet().getDescriptor().getProperty(marginStart);
    }

    /**
     * Return the element that holds the float.
     * 
     * @param node
     * @param valueFactory
     * @return the node itself when it floats, otherwise the float found in its text runs
     */
    private Container2 mergeFloatTarget(Container2 node, ValueFactory valueFactory) {
        // A node that floats itself is the target; otherwise only a TextHolder can hold the float
        // in its text runs.
        if (YjStyleUtils.hasFloat(node.getStyleSheet())) {
            return node;
        }
        if (!(node instanceof TextHolder)) {
            return null;
        }
        // otherwise look for the float inside the text runs
        InlineContentAnalyzer analyzer = new InlineContentAnalyzer();
        TextHolder textHolder = (TextHolder) node;
        // The analyzer may return null when no run floats, which ends the adjustment.
        return analyzer.analyze(textHolder.getNodes(), valueFactory).getFirstContainer();
    }

    /** ***************************** 
     * Block size handling code
     ********************************/

    private PropertyValue2 resolveBlockSize(Container2 floatTarget, ValueFactory valueFactory, WritingMode writingMode,
            Direction direction) {
        ViewSource style = floatTarget.getStyleSheet();
        if (style == null) {
            return null;
        }
        PropertyValue2 blockSize = style.getDescriptor().getProperty(
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE, writingMode, direction));
        // An explicit block size is used as is, in whatever unit it is written.
        if (blockSize != null) {
            return blockSize;
        }
        // only an image can be resolved from its resource size
        if (ElementType2.IMAGE.compareTo(floatTarget.getContainerType()) != 0) {
            return null;
        }
        PropertyValue2 inlineSize = style.getDescriptor().getProperty(
                LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction));
        long blockSizeOfImage = ((ImageContainer) floatTarget).getResource().getProperties()
                .getProperty(
                        LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.RESOURCE_BLOCK_SIZE, writingMode, direction))
                .getLong();
        // if the inline size is set, scale the block size by it
        if (inlineSize != null) {
            long resourceInlineSize = ((ImageContainer) floatTarget).getResource().getProperties()
                    .getProperty(
                            LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.RESOURCE_INLINE_SIZE, writingMode, direction))
                    .getLong();
            // The image is scaled by its inline size keeping the aspect ratio, e.g. a 200x400
            // resource shown at 100pt inline gives 200pt block size.
            double effectiveBlockSize = blockSizeOfImage * inlineSize.getMeasure().getAmount() / resourceInlineSize;
            return valueFactory.createDoubleValueWithUnit(effectiveBlockSize, inlineSize.getMeasure().getUnit());
        }
        // otherwise convert the resource block size to points
        return valueFactory.createDoubleValueWithUnit(blockSizeOfImage * UnitResolver.getPixelFactor(),
                UnitType.UNIT_POINT);
    }

}
