package com.amazon.yj.i.fragment;

import com.amazon.style.YjStyleUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.yj.container.util.ContainerCloner;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.render.block.BlockStyleApplier;
import com.amazon.yj.render.context.RenderContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * <code>BreakAwareContainerSplitter</code> fragments the container into
 * multiple containers based on the break before conditions of its children.
 * The block styles of the original container are applied to the resulting
 * pieces.
 */
public class BreakAwareContainerSplitter extends ContentListWalker {

    /** The container. */
    private final Container2 container;

    /** The pending containers. */
    private final List<Container2> pendingContainers;

    /** The current container. */
    private Container2 currentContainer;

    /**
     * Instantiates a new break aware container splitter.
     *
     * @param container
     *            the container
     * @param context
     *            the context
     */
    public BreakAwareContainerSplitter(Container2 container, RenderContext context) {
        super(container, context);
        this.container = container;
        pendingContainers = new ArrayList<>();
        currentContainer = null;
    }

    public TextHolder getTextHolder() {
        return container instanceof TextHolder ? (TextHolder) container : context.getStyles().createScrollableContainer();
    }

    /**
     * Split containers and return.
     *
     * @return the list
     *
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    public List<Container2> splitContainers() throws CheckedLoggingException {
        // The walk fills pendingContainers through flushPending, so it must run before any size
        // check below.
        walkContentList();

        if (pendingContainers.size() == 0) {
            // No break was found, so the original container is returned unchanged and no remap or
            // style application happens.
            return Arrays.asList(container);
        }

        // Apply the block styles of the original container to the pieces
        ViewSource styleSheet = container.getStyleSheet();
        if (styleSheet != null) {
            // By default the end styles go on the last piece.
            int endIdx = pendingContainers.size() - 1;

            if (YjStyleUtils.hasInconsistentBorder(styleSheet)) {
                // With an inconsistent border the end styles move back to the last non-empty
                // piece, so trailing empty blocks do not carry the closing border.
                endIdx = findBreakIndex();
            }

            if (endIdx == -1) {
                // Every piece was empty; fall back to the last piece so end styles are still
                // applied once.
                endIdx = pendingContainers.size() - 1;
            }

            applyBreakStyles(endIdx);
        }

        // Runs even without a style sheet, since references to the original container must point
        // at the first piece.
        linkFirstContainer();

        return pendingContainers;
    }

    /**
     * Find index to end the break styles at, skipping trailing empty blocks.
     * @return last non empty block, or -1 if all are empty
     */
    private int findBreakIndex() {
        // Scans backwards; for pieces [full, empty, empty] this returns 0.
        int result = pendingContainers.size() - 1;

        while (result >= 0 && ContainerUtils.isEmptyBlockDeep(pendingContainers.get(result))) {
            result--;
        }

        return result;
    }

    /**
     * Remaps the original container to the first of the new pieces.
     */
    private void linkFirstContainer() {
        // Requires at least one pending piece; splitContainers only calls this when the list is
        // non-empty.
        context.getAccessor().remap(container, pendingContainers.get(0));
    }

    /**
     * Apply break styles like start and end conditions based on position.
     *
     * @param endIdx
     *            index where to end break styles
     */
    private void applyBreakStyles(int endIdx) {
        Validate.notNull(pendingContainers, "Input new content list containers cannot be null");
        ViewSource styleSheet = container.getStyleSheet();
        if (styleSheet == null) {
            return;
        }

        WritingMode writingMode = ContainerUtils.getWritingMode(container, context.getYjDoc());
        Direction direction = ContainerUtils.getDirection(container, context.getYjDoc());

        // A single styled piece gets both start and end styles in one call.
        if (endIdx == 0) {
            // The first block is also the end block, so apply styles related to both beginning and end
            BlockStyleApplier.applyBlockStyles(pendingContainers.get(0),
                    styleSheet,
                    context,
                    writingMode,
                    direction,
                    true,
                    true);

        } else {
            // we have multiple blocks, so apply styles separately
            BlockStyleApplier.applyBlockStyles(pendingContainers.get(0),
                    styleSheet,
                    context,
                    writingMode,
                    direction,
                    true,
                    false);

            // Pieces strictly between the first and endIdx get neither start nor end styles;
            // pieces after endIdx get no block styles at all.
            for (int i = 1; i < endIdx; i++) {
                // center block
                BlockStyleApplier.applyBlockStyles(pendingContainers.get(i),
                        styleSheet,
                        context,
                        writingMode,
                        direction,
                        false,
                        false);
            }

            BlockStyleApplier.applyBlockStyles(pendingContainers.get(endIdx),
                    styleSheet,
                    context,
                    writingMode,
                    direction,
                    false,
                    true);
        }
    }

    /**
     * Flush pending.
     */
    @Override
    protected void flushPending() {
        // A flush with nothing pending adds no piece, so consecutive breaks do not create empty
        // pieces.
        if (currentContainer != null) {
            pendingContainers.add(currentContainer);
        }
        currentContainer = null;
    }

    /**
     * Adds the pending.
     *
     * @param container the container
     */
    @Override
    protected void addPending(final Container2 container) {
        if (currentContainer == null) {
            // Start a new piece from a copy of the root container
            currentContainer = ContainerCloner.cloneWithOptions(this.container, context.getYjDoc(), false, true);
        }

        // Attaches the given container to the current piece.
        ContainerUtils.appendContainer(container, currentContainer);
    }
}
