/*
 * Builds the replacement marker's style by running three edits, in order, on a style created from
 * the text container's sheet: move text alignment to box alignment, size an inline rule from the
 * character count, and turn solid decorations into margins. The cached style goes onto a new
 * MarkerContainer, the marker takes the container's place under its parent, and the converter
 * records the mapping from the old container to the marker. Failures during decoration merging are
 * logged and skipped, so the pass continues.
 */
package com.amazon.yj.m.b.table;

import com.amazon.anchor.Anchor;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.content.node.Node2;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.model.convert.ConversionContext;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.rules.YJCumulativeRuleMerger;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import java.util.List;

/**
 * Creates a marker container carrying the style of an empty text container, with its text alignment
 * and text decorations turned into box properties, and inserts it into the container's parent.
 */
public class ContainerStyleMerger
{
    TextHolder container;
    /**
     * Supplies the parent style that is used when decoration margins are combined.
     */
    ComputedStyle mergeContext;
    ConversionContext context;

    public ContainerStyleMerger(TextHolder currentContainer, ComputedStyle mergeContext, ConversionContext context) {
        this.container = currentContainer;
        this.mergeContext = mergeContext;
        this.context = context;
    }

    /**
     * Always returns false once the marker has been inserted, and exceptions thrown by the style
     * edits propagate.
     */
    public boolean optimise()
            throws CheckedLoggingException
    {

        MarkerContainer markerContainer = context.getBook().getModelFactory().createMarkerContainer();

        ViewSource shadowStyle = YjStyleUtils.createStyleWithDefaultName(container.getStyleSheet(), context.getBook());

        // This must run before convertToRule, so that setRuleSize finds any BOX_ALIGN moved from
        // text alignment and only falls back to "left" when none was set.
        moveTextAlignToBox(shadowStyle);
        convertToRule(shadowStyle);
        normalizeDecorations(shadowStyle);
        markerContainer.setStyle(context.getStyleCacher().getCachedStyle(shadowStyle));
        insertIntoParent(markerContainer);
        // The mapping is recorded after the marker has replaced the container in the tree.
        context.getConverter().addContainerMapping(container, markerContainer);

        return false;
    }

    /**
     * Returns without change when there is no alignment or when it is "justify". Any other value
     * becomes BOX_ALIGN and the text alignment is removed.
     */
    private void moveTextAlignToBox(ViewSource shadowStyle)
            throws CheckedLoggingException
    {
        PropertyValue2 textAlign = shadowStyle.getDescriptor().getProperty(PropertyKey.TEXT_ALIGNMENT);
        if (textAlign == null) {
            return;
        }
        if ("justify".equals(textAlign.getString())) {
            return;
        }
        shadowStyle.getDescriptor().setProperty(PropertyKey.BOX_ALIGN, textAlign);
        shadowStyle.getDescriptor().removeProperty(PropertyKey.TEXT_ALIGNMENT);
    }

    /**
     * Handles only a "solid" value (compared ignoring case), and any other style leaves the
     * decoration in place. If the mapping or the merge throws, the error is logged with the
     * container's source anchor and the decoration may remain.
     */
    private void mergeSolidDecoration(LogicalProperty logicalSpace, PropertyKey propKey, ViewSource shadowStyle)
            throws CheckedLoggingException
    {
        PropertyValue2 underline = shadowStyle.getDescriptor().getProperty(propKey);
        if (underline == null) {
            return;
        }

        if (!underline.getString().equalsIgnoreCase("solid")) {
            return;
        }

        try {
            DocumentModel book = context.getBook();
            // Maps the logical margin to a physical property using the container's writing mode
            // and direction.
            PropertyKey destination =
                    LogicalPropertyMapper.toPhysicalProperty(logicalSpace, ContainerUtils.getWritingMode(container, book),
                            ContainerUtils.getDirection((Container2) container, book));
            mergeDecorationStyle(shadowStyle, destination, propKey);
        } catch (CheckedLoggingException e) {
            // Continue normal flow
            Anchor containerAnchor = SourceMap.getInstance().createSource(container, 0);
            LogUtil.log(MessageCode.YJ_OPTIMISER_EMPTY_CONTAINER_STYLE_MERGER_FAILED, containerAnchor.resolve(),
                    shadowStyle.getName());
        }
    }

    private void mergeDecorationStyle(ViewSource shadowStyle, PropertyKey destination, PropertyKey propKey)
            throws CheckedLoggingException
    {

        // With no existing margin, the default of 1.2em is set as is. Otherwise the old value and
        // the default are combined by the cumulative rule merger.
        PropertyValue2 defaultValue = context.getBook().getValueFactory().createMeasure(1.2, UnitType.UNIT_EM);
        if (shadowStyle.getDescriptor().getProperty(destination) == null) {
            shadowStyle.getDescriptor().setProperty(destination, defaultValue);
        } else {
            PropertyValue2 oldValue = shadowStyle.getDescriptor().getProperty(destination);
            ViewSource textDecorationStyle =
                    YjStyleUtils.createStyleNamed("TextDecorationComputedStyle", null, context.getBook());
            YJCumulativeRuleMerger cumulativeRuleMerger = new YJCumulativeRuleMerger();

            RenderConfig renderConfig = RenderConfig.forMode(context.getConversionMode());
            renderConfig.setCyborgEnabled(true);
            PropertyValue2 finalValue =
                    cumulativeRuleMerger.convertValue(destination, oldValue, defaultValue,
                            new ComputedStyle(shadowStyle, mergeContext.getParent(), context.getBook()
                                    .getCurrentProperties()),
                            new ComputedStyle(textDecorationStyle, mergeContext.getParent(), context.getBook()
                                    .getCurrentProperties()), renderConfig, context.getBook(), ContainerUtils.getWritingMode(
                                    container, context.getBook()));
            shadowStyle.getDescriptor().setProperty(destination, finalValue);
        }
        // Runs after either branch, so a merged decoration never stays on the style.
        shadowStyle.getDescriptor().removeProperty(propKey);
    }

    /**
     * The rule length is 0.3em per character of the first chunk. For 20 characters it is 6.0em and
     * is set without logging. For 30 characters it is 9.0em, which is logged and then set. For 200
     * characters it is 60em and nothing is set. A size of exactly 7.5em falls into the second
     * branch, and 32em or more sets nothing. The cast expects the container to be a
     * ScrollableContainer.
     */
    private void convertToRule(ViewSource shadowStyle)
            throws CheckedLoggingException
    {
        int nOfChars = 0;
        double ruleSize = 0;

        // the rule is sized from the character count of the first chunk
        List<Node2> chunks = ((ScrollableContainer) container).getNodes();
        // A container with more than one chunk is logged, but only the first chunk is still used
        // for the size.
        if (chunks != null && chunks.size() > 1) {
            Anchor containerAnchor = SourceMap.getInstance().createSource(container, 0);
            LogUtil.log(MessageCode.YJ_OPTIMISER_TEXT_DECORATION_ON_EMPTY_CONTAINER, containerAnchor.resolve(),
                    "Converting to hr for multi chunked container is not handled ");
        }

        if (chunks != null && !chunks.isEmpty()) {
            // An empty chunk list leaves the character count at zero.
            nOfChars = chunks.get(0).getSize();
        }
        ruleSize = nOfChars * 0.3;

        PropertyMap descriptor = shadowStyle.getDescriptor();
        if (ruleSize > 7.5 && ruleSize < 32.0) {
            // try to fix the text decoration instead of converting to hr.
            final Anchor containerAnchor = SourceMap.getInstance().createSource(container, 0);
            LogUtil.log(MessageCode.YJ_OPTIMISER_TEXT_DECORATION_ON_EMPTY_CONTAINER, containerAnchor.resolve(),
                    "Text decoration for greater than 25 and less than 100 spaces are fixed."
                            + "Nof Spaces:  " + String.valueOf(nOfChars));

            setRuleSize(ruleSize, descriptor);
        } else if (ruleSize <= 7.5) {
            setRuleSize(ruleSize, descriptor);
        }
    }

    /**
     * Writes the size to the physical property for inline size under the container's writing mode
     * and direction.
     */
    private void setRuleSize(double ruleSize, PropertyMap descriptor) {
        DocumentModel book = context.getBook();
        PropertyValue2 value = book.getValueFactory().createMeasure(ruleSize, UnitType.UNIT_EM);
        WritingMode writingMode = ContainerUtils.getWritingMode(container, book);
        Direction direction = ContainerUtils.getDirection((Container2) container, book);
        descriptor.setProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE,
                writingMode, direction), value);

        // Defaults the alignment to "left" only when no box alignment exists yet.
        if (descriptor.getProperty(PropertyKey.BOX_ALIGN) == null) {
            PropertyValue2 value2 = book.getValueFactory().createString("left");
            descriptor.setProperty(PropertyKey.BOX_ALIGN, value2);
        }
    }

    private void normalizeDecorations(ViewSource shadowStyle)
            throws CheckedLoggingException
    {
        if (shadowStyle.getDescriptor().hasProperty(PropertyKey.UNDERLINE)) {
            mergeSolidDecoration(LogicalProperty.MARGIN_BLOCK_START, PropertyKey.UNDERLINE, shadowStyle);
        }

        if (shadowStyle.getDescriptor().hasProperty(PropertyKey.OVERLINE)) {
            mergeSolidDecoration(LogicalProperty.MARGIN_BLOCK_END, PropertyKey.OVERLINE, shadowStyle);
        }

        // A solid strikethrough is simply dropped and adds no margin.
        if (shadowStyle.getDescriptor().hasProperty(PropertyKey.STRIKETHROUGH)) {
            if (shadowStyle.getDescriptor().getProperty(PropertyKey.STRIKETHROUGH).getString()
                    .equalsIgnoreCase("solid")) {
                shadowStyle.getDescriptor().removeProperty(PropertyKey.STRIKETHROUGH);
            }
        }

    }

    /**
     * The marker is placed at the container's current position, which pushes the container one
     * place later, where it is removed: the marker replaces it.
     */
    private void insertIntoParent(final MarkerContainer createMarkerContainer)
    {
        Container2 parent = container.getParent();
        List<Container2> children = parent.getChildren2();
        int childIndex = 0;
        // Equality goes through equals. The loop returns right after changing the list, so it
        // never iterates the altered list, and if the container is not found nothing is inserted.
        for (Container2 child : children) {
            if (child.equals(container)) {
                ContainerUtils.moveContainerAt(createMarkerContainer, parent, childIndex);
                // Guards the removal so that it only happens when a child exists after the
                // inserted marker.
                if (childIndex + 1 < children.size()) {
                    parent.removeChildAt(childIndex + 1);
                }
                return;
            }
            childIndex++;
        }
    }
}
