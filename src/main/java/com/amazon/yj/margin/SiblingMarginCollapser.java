/*
 * Merges the margin between two containers into one block-start margin on second. Normally first
 * contributes its block-end margin and second its block-start margin. A container that is
 * collapsible empty text contributes its start margin, or its end margin if no start margin is
 * set. After the merge, first loses its block-end margin (an empty one loses both), and second
 * takes the merged value. Nothing changes unless both containers have styles, pass isCollapsible
 * and yield a margin value. MarginCollapser builds it with the following container as first and
 * the current one as second.
 */
package com.amazon.yj.margin;

import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.optimiser.ContainerStyleUtils;
import com.amazon.yj.optimiser.LayoutInput;
import com.amazon.yj.view.style.BlockFlags;
import com.amazon.yj.style.merger.key.ComputedStyle;

public class SiblingMarginCollapser
{
    private final Container2 first;
    private final Container2 second;
    private final LayoutInput context;
    private final ComputedStyle firstStyleMerger;
    private final ComputedStyle secondStyleMerger;
    /**
     * startStyle is a writing mode and endStyle a direction, both taken from second's parent.
     */
    private final WritingMode startStyle;
    private final Direction endStyle;

    public SiblingMarginCollapser(Container2 first, Container2 second, ComputedStyle firstStyleMerger, ComputedStyle secondStyleMerger,
            LayoutInput context)
    {
        this.first = first;
        this.second = second;
        this.context = context;
        this.firstStyleMerger = firstStyleMerger;
        this.secondStyleMerger = secondStyleMerger;
        this.startStyle = ContainerUtils.getWritingMode(second.getParent(), context.getDocument());
        this.endStyle = ContainerUtils.getDirection(second.getParent(), context.getDocument());
    }

    public void collapse() throws CheckedLoggingException
    {

        ViewSource firstStyle = first.getStyleSheet();
        ViewSource secondStyle = second.getStyleSheet();
        // An empty container contributes a combined margin instead of one side, and afterwards has
        // both block margins cleared.
        boolean isFirstContainerEmpty = ContainerStyleUtils.isCollapsibleEmptyText(first, context.getDocument());
        boolean isSecondContainerEmpty = ContainerStyleUtils.isCollapsibleEmptyText(second, context.getDocument());

        // If either container has no style, nothing is collapsed.
        if (firstStyle != null && secondStyle != null)
        {
            if (!isCollapsible(first, second))
            {
                return;
            }

            PropertyKey blockStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, startStyle, endStyle);

            PropertyKey blockEnd = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, startStyle, endStyle);

            // The fourth argument picks the side: first's block-end and second's block-start. If
            // first has end 2em and second has start 1em, those two values are merged into
            // second's start.
            PropertyValue2 firstValue = selectMarginValue(firstStyle, blockStart, blockEnd, blockEnd, isFirstContainerEmpty);
            PropertyValue2 secondValue = selectMarginValue(secondStyle, blockStart, blockEnd, blockStart, isSecondContainerEmpty);
            // If either chosen margin is missing, both styles stay untouched.
            if (secondValue != null && firstValue != null)
            {
                PropertyValue2 value = ContainerStyleUtils.mergeMargins(blockStart, firstValue, secondValue, firstStyleMerger,
                        secondStyleMerger, true, context.getDocument(), context.getMode(), second);

                ViewSource newFirstSource = ContainerStyleUtils.buildContainerStyle(firstStyle, context.getDocument(), context.getAdapter());
                // An empty first container gives up both block margins because its combined value
                // now lives on second; otherwise only its block-end margin is removed.
                if (isFirstContainerEmpty)
                {
                    clearMargins(newFirstSource);
                }
                else
                {
                    newFirstSource.getDescriptor().removeProperty(blockEnd);
                }
                first.setStyleSheet(context.getAdapter().getCachedStyle(newFirstSource));

                ViewSource newSecondSource = ContainerStyleUtils.buildContainerStyle(secondStyle, context.getDocument(), context.getAdapter());
                if (isSecondContainerEmpty)
                {
                    clearMargins(newSecondSource);
                }
                // The value is set after clearing, so an empty second keeps the merged block-start
                // margin but loses its block-end margin.
                newSecondSource.getDescriptor().setProperty(blockStart, value);
                second.setStyleSheet(context.getAdapter().getCachedStyle(newSecondSource));
            }
        }
    }

    /**
     * marginKey decides which side a non-empty container contributes. blockStart and blockEnd are
     * used only for an empty one. A null result stops the collapse.
     */
    private PropertyValue2 selectMarginValue(ViewSource firstStyle, PropertyKey blockStart, PropertyKey blockEnd, PropertyKey marginKey,
            boolean isEmpty) throws CheckedLoggingException
    {
        PropertyValue2 firstValue = null;
        if (isEmpty)
        {
            firstValue = getCombinedMarginValue(firstStyle, blockStart, blockEnd);
        }
        else
        {
            firstValue = firstStyle.getDescriptor().getProperty(marginKey);
        }
        return firstValue;
    }

    /**
     * Each key is removed only if present; the keys are resolved from the same writing mode and
     * direction as in collapse, so they match.
     */
    private void clearMargins(ViewSource newStyle)
    {
        PropertyKey blockStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, startStyle, endStyle);

        PropertyKey blockEnd = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, startStyle, endStyle);

        if (newStyle.getDescriptor().hasProperty(blockStart))
        {
            newStyle.getDescriptor().removeProperty(blockStart);
        }

        if (newStyle.getDescriptor().hasProperty(blockEnd))
        {
            newStyle.getDescriptor().removeProperty(blockEnd);
        }

    }

    private PropertyValue2 getCombinedMarginValue(ViewSource source, PropertyKey blockStart, PropertyKey blockEnd)
            throws CheckedLoggingException
    {
        PropertyValue2 start = source.getDescriptor().getProperty(blockStart);
        PropertyValue2 end = source.getDescriptor().getProperty(blockEnd);

        // The logged source location is always taken from second, whichever container's style is
        // being read.
        Anchor firstNodeLocation = SourceMap.getInstance().createSource(second);
        // An empty node with both margins set is logged, and its start margin is returned while
        // the end margin is ignored.
        if (start != null && end != null)
        {
            LogUtil.log(MessageCode.YJMARGIN_COLLAPSER_EMPTY_NODE_WITH_NON_COLLAPSED_MARGIN, firstNodeLocation.resolve(), source.getName());
        }

        if (start != null)
        {
            return start;
        }
        
        return end;
    }

    /**
     * Any margin-collapsible, positioned or clipped flag on either container stops the collapse.
     */
    private boolean isCollapsible(Container2 first, Container2 second)
    {
        BlockFlags firstFlags = new BlockFlags(first, startStyle, endStyle);
        if (firstFlags.isMarginCollapsible() || firstFlags.isPositioned() || firstFlags.isClipped())
        {
            return false;
        }

        BlockFlags secondFlags = new BlockFlags(second, startStyle, endStyle);

        if (secondFlags.isMarginCollapsible() || secondFlags.isPositioned() || secondFlags.isClipped())
        {
            return false;
        }
        return true;
    }

}
