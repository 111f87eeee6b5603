/*
 * For a CONTENT_LIST container with children, moves the first child's block-start margin and the
 * last child's block-end margin onto the list container. Each moved margin is merged with the
 * container's existing one and removed from the child. fix runs the first-child step before the
 * last-child step. lastStyle carries the container style from one step into the next, so the
 * second edit builds on the first. Each step needs an unstyled child, as isUnstyled defines it,
 * and suitable container flags. A failure to compute a child's ComputedStyle is logged and skips
 * that step only.
 */
package com.amazon.yj.margin;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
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

/**
 * Fixes the margin at the beginning and end of list content.
 */
public class ListMarginFixer
{
    private final Container2 container;
    private final LayoutInput context;
    private final ComputedStyle styleMerger;
    private final WritingMode startContext;
    private final Direction endContext;
    /**
     * Holds the container style as of the latest edit. It is set in fix and replaced by each step
     * that rewrites the container style.
     */
    private ViewSource lastStyle;

    public ListMarginFixer(Container2 container, ComputedStyle styleMerger, LayoutInput context)
    {
        this.container = container;
        this.context = context;
        this.styleMerger = styleMerger;
        // Writing mode and direction are taken from the list container itself, and they resolve
        // the logical margin keys for both children.
        this.startContext = ContainerUtils.getWritingMode(container, context.getDocument());
        this.endContext = ContainerUtils.getDirection(container, context.getDocument());
    }

    public void fix() throws CheckedLoggingException
    {
        if (!hasListContent())
        {
            return;
        }

        // Must be set before either step, because both steps read the container margin from
        // lastStyle and build on it rather than re-reading the container.
        lastStyle = container.getStyleSheet();

        BlockFlags flags = new BlockFlags(container, startContext, endContext);
        // The whole fix is skipped if the list itself is margin-collapsible, positioned or
        // clipped.
        if (!isUnstyled(flags))
        {
            return;
        }

        fixFirstChild();
        fixLastChild();
    }

    /**
     * Fixes the block end margin for lists. In order to do that it must take the
     * last item in the list
     * 
     * @throws CheckedLoggingException
     */
    private void fixLastChild() throws CheckedLoggingException
    {
        int count = container.getChildCount();
        // hasListContent guarantees at least one child, so count - 1 is a valid index. With a
        // single child, the first and last child are the same container and both steps may edit
        // it.
        Container2 lastChild = container.getChildren2().get(count - 1);
        ViewSource lastChildStyle = lastChild.getStyleSheet();
        if (lastChildStyle == null)
        {
            return;
        }

        ComputedStyle childStyle = null;
        try
        {
            // Here the computed style is built before any check, so a failure skips the step even
            // if the child has no block-end margin.
            childStyle = new ComputedStyle(lastChildStyle, styleMerger, context.getDocument().getCurrentProperties());
        }
        catch (CheckedLoggingException e)
        {
            LogUtil.log(MessageCode.YJ_CONTENT_FIXER_ERROR_COMPUTING_COMPUTED_STYLE);
            return;
        }

        BlockFlags flags = new BlockFlags(lastChild, startContext, endContext);
        BlockFlags containerFlags = new BlockFlags(container, startContext, endContext);
        // The end margin moves only if the container is neither bordered nor sized per BlockFlags;
        // in CSS either one keeps a parent's and last child's bottom margins apart.
        if (isUnstyled(flags) && !containerFlags.isBordered() && !containerFlags.isSized())
        {
            PropertyKey blockEnd = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_END, startContext, endContext);

            PropertyValue2 containerValue = null;
            if (lastStyle != null)
            {
                containerValue = lastStyle.getDescriptor().getProperty(blockEnd);
            }

            PropertyValue2 childValue = lastChildStyle.getDescriptor().getProperty(blockEnd);
            if (childValue == null)
            {
                return;
            }
            // With no container margin, both merge inputs are the child's value; a child end of
            // 1em and no container end merges 1em with 1em.
            if (containerValue == null)
            {
                containerValue = childValue;
            }

            PropertyValue2 value = ContainerStyleUtils.mergeMarginsWithMode(blockEnd, containerValue, childValue, styleMerger, childStyle, false,
                    context.getDocument(), context.getMode(), container, true, context.getAdapter());
            ViewSource newChildStyle = ContainerStyleUtils.buildContainerStyle(lastChildStyle, context.getDocument(), context.getAdapter());
            // The child loses its block-end margin, and the merged value lands on the container
            // instead.
            newChildStyle.getDescriptor().removeProperty(blockEnd);
            lastChild.setStyleSheet(context.getAdapter().getCachedStyle(newChildStyle));

            ViewSource newStyle = ContainerStyleUtils.buildContainerStyle(lastStyle, context.getDocument(), context.getAdapter());
            newStyle.getDescriptor().setProperty(blockEnd, value);
            container.setStyleSheet(context.getAdapter().getCachedStyle(newStyle));

            // subsequent adds should use this style
            lastStyle = newStyle;
        }
    }

    /**
     * Fixes the block start margin for lists. In order to do that it must take the
     * first item in the list
     * 
     * @throws CheckedLoggingException
     */
    private void fixFirstChild() throws CheckedLoggingException
    {
        Container2 firstChild = container.getChildren2().get(0);
        ViewSource firstChildStyle = firstChild.getStyleSheet();
        if (firstChildStyle == null)
        {
            return;
        }
        BlockFlags flags = new BlockFlags(firstChild, startContext, endContext);
        BlockFlags containerFlags = new BlockFlags(container, startContext, endContext);
        // The start margin moves only if the container is not padded per BlockFlags; in CSS,
        // padding keeps a parent's and first child's top margins apart.
        if (isUnstyled(flags) && !containerFlags.isPadded())
        {
            PropertyKey blockStart = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, startContext, endContext);

            PropertyValue2 containerValue = null;
            if (lastStyle != null)
            {
                containerValue = lastStyle.getDescriptor().getProperty(blockStart);
            }

            ComputedStyle childStyle = null;

            PropertyValue2 childValue = firstChildStyle.getDescriptor().getProperty(blockStart);
            if (childValue == null)
            {
                return;
            }
            if (containerValue == null)
            {
                containerValue = childValue;
            }

            // Unlike fixLastChild, the computed style is built only after confirming the child has
            // a block-start margin.
            try
            {
                childStyle = new ComputedStyle(firstChildStyle, styleMerger, context.getDocument().getCurrentProperties());
            }
            catch (CheckedLoggingException e)
            {
                LogUtil.log(MessageCode.YJ_CONTENT_FIXER_ERROR_COMPUTING_COMPUTED_STYLE);
                return;
            }

            PropertyValue2 value = ContainerStyleUtils.mergeMarginsWithMode(blockStart, containerValue, childValue, styleMerger, childStyle,
                    false, context.getDocument(), context.getMode(), container, true, context.getAdapter());
            ViewSource newChildStyle = ContainerStyleUtils.buildContainerStyle(firstChildStyle, context.getDocument(), context.getAdapter());
            newChildStyle.getDescriptor().removeProperty(blockStart);
            firstChild.setStyleSheet(context.getAdapter().getCachedStyle(newChildStyle));

            ViewSource newStyle = ContainerStyleUtils.buildContainerStyle(lastStyle, context.getDocument(), context.getAdapter());
            newStyle.getDescriptor().setProperty(blockStart, value);
            container.setStyleSheet(context.getAdapter().getCachedStyle(newStyle));

            // subsequent adds should use this style
            lastStyle = newStyle;
        }
    }

    /**
     * Returns false for any id other than CONTENT_LIST and for an empty list, which keeps the
     * get(0) and get(count - 1) lookups in range.
     */
    private boolean hasListContent()
    {
        if (container.getContainerId() != ContentKind.CONTENT_LIST)
        {
            return false;
        }

        if (container.getChildCount() == 0)
        {
            return false;
        }

        return true;

    }

    /**
     * Returns true only when none of the three flags is set; any one of them leaves the margins
     * where they are.
     */
    private boolean isUnstyled(BlockFlags flags)
    {

        if (!flags.isMarginCollapsible() && !flags.isPositioned() && !flags.isClipped())
        {
            return true;
        }

        return false;
    }
}
