/*
 * Base for layout nodes that prepare a container's children before a subclass rewrites the
 * document. mergeAndLayout first detaches removable children and keeps the rest, in order, in
 * pendingItems. It then builds one ChildInfo per kept child into styleStates, and only after that
 * calls apply, whose result it returns. Subclasses read both lists in apply and can use
 * keepsInPlace to decide which children must not move.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.StyleMerger;

import java.util.ArrayList;
import java.util.List;

public abstract class StyledProcessor extends StyleMergingLayoutNode {

    /**
     * Starts as the parent passed to the constructor.
     */
    protected Container2 target = null;


    /**
     * Children that survived collectChildren, in their original order; styleStates holds a
     * matching entry for each.
     */
    protected List<Container2> pendingItems;

    protected List<ChildInfo> styleStates;

    public StyledProcessor(Container2 container, ViewSource style, ComputedStyle mergedStyle, int index,
        Container2 parent, LayoutContext session, WritingMode options
        ) throws CheckedLoggingException {
        super(container, style, index, parent, mergedStyle, session, options);
        target = parent;
        this.pendingItems = new ArrayList<Container2>();
        this.styleStates = new ArrayList<ChildInfo>();
    }

    @Override
    public int mergeAndLayout() throws CheckedLoggingException {
        collectChildren();

        return apply();
    }

    private void collectChildren() throws CheckedLoggingException {
        int itemCount = container.getChildCount();
        if (itemCount == 0) {
            return;
        }

        // detach what we can
        List<Container2> children = new ArrayList<Container2>(container.getChildren2());

        // Walks a copy, since removable children are detached from container while iterating.
        for (Container2 item : children) {
            if (isRemovable(item)) {
                container.removeChild(item);
            } else {
                pendingItems.add(item);
            }
        }

        // styleStates stays empty when every child was removed.
        if (pendingItems.size() > 0) {
            buildStyleStates();
        }
    }

    /**
     * Sets three flags per item: end marks only the last item, start marks only the first item
     * without renderable content, and leadingText marks every text item before that one. For
     * [text, text, block, text], leadingText is true, true, false, false, and start is true only
     * for the block.
     */
    private void buildStyleStates() {
        long index = 0;
        boolean first = true;
        for (Container2 pendingItem : pendingItems) {

            // index is 1-based so that it equals pendingItems.size() exactly at the last item.
            index += 1;
            boolean hasText = StyleMerger.hasRenderableContent(pendingItem, session.getDocument().getValueFactory());
            boolean start = false;
            boolean leadingText = false;
            boolean end = (index == pendingItems.size());

            if (!hasText) {
                if (first) {
                    start = true;
                }
                first = false;
            } else {
                if (first) {
                    leadingText = true;
                }
            }

            ChildInfo info = new ChildInfo(pendingItem, start, end, hasText, leadingText);
            styleStates.add(info);
        }
    }

    /**
     * A child is removable only when it is mergeable text and has no block property override for
     * its own direction.
     */
    protected boolean isRemovable(Container2 child) {
        if (!MarginCollapseHelper.isMergeableText(child, session)){
            return false;
        }

        Direction direction = ContainerUtils.getDirection(child, session.getDocument());
        if (ContainerUtils.hasBlockPropertyOverride(child, options, direction)){
            return false;
        }
        return true;
    }

    /**
     * Tells whether the child has to stay where it is: inside a table row, when it is
     * mapped, or when it overrides block properties.
     */
    protected  boolean keepsInPlace(Container2 child) {

        Direction direction = ContainerUtils.getDirection(child, session.getDocument());
        return ElementType2.TABLE_ROW.equals(container.getContainerType())
            || session.getPositionMap().containsContainer(child)
            || ContainerUtils.hasBlockPropertyOverride(child, options, direction);
    }

    /**
     * Performs the actual changes to the document.
     * @throws CheckedLoggingException
     */
    protected abstract int apply() throws CheckedLoggingException ;
}
